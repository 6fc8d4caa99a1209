/*
 * Maps a list index to its item's key through the key function.
 */
package com.ralnotor.test.ui.layout

class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}

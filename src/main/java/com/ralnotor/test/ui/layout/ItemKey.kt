/*
 * Maps an index to key(items[index]); an out-of-range index throws from the list.
 */
package com.ralnotor.test.ui.layout

private class ItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

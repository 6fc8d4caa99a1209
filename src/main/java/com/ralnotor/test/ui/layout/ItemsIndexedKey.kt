/*
 * Builds an item key by passing each index and its item to key.
 */
package com.ralnotor.test.ui.layout

private class ItemsIndexedKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}

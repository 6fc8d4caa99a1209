/*
 * Returns null as content type for every index in items.
 */
package com.ralnotor.test.ui.layout

private class ItemsIndexedContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

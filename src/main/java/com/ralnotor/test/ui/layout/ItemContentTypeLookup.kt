/*
 * Turns a per-item content-type function into a lookup by index over items, so any out-of-range
 * index throws.
 */
package com.ralnotor.test.ui.layout

class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

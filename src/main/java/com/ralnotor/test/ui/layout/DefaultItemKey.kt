/*
 * Item key function that returns null for any item.
 */
package com.ralnotor.test.ui.layout

object DefaultItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}

/*
 * Returns the same null type for every item, null included.
 */
package com.ralnotor.test.ui.layout

private object NullItemType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

package com.ralnotor.test.ui.MainPage

/**
 * Default content type: every item maps to null.
 */
object ItemNullType17 : Function1<Any?, Nothing?> {
    /**
     * A null content type for every item keeps all items in a single reuse group.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}

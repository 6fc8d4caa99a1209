package com.ralnotor.test.ui.MainPage

/**
 * Default content type: every item maps to null.
 */
object ItemNullType13 : Function1<Any?, Nothing?> {
    /**
     * Returning null for every item keeps all of them in one default content-type group for reuse.
     */
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}

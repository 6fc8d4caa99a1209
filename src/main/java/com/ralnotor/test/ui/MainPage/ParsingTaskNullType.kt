package com.ralnotor.test.ui.MainPage

/**
 * Default content type: every item maps to null.
 */
object ParsingTaskNullType : Function1<Any?, Nothing?> {
    /**
     * Returning null for every item keeps all of them in one default content-type group for reuse.
     */
    override fun invoke(item: Any?): Nothing? {
        // The item is ignored, so every parsing task shares one reuse group.
        return null
    }
}

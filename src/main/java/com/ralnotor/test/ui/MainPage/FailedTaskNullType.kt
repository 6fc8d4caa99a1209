package com.ralnotor.test.ui.MainPage

/**
 * Default content type: every item maps to null.
 */
object FailedTaskNullType : Function1<Any?, Nothing?> {
    /**
     * Returning null for every item puts all items into the default content-type group.
     */
    override fun invoke(item: Any?): Nothing? {
        // The item is ignored, so the result never depends on task state.
        return null
    }
}

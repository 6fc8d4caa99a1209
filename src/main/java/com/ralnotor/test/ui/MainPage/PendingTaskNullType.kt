package com.ralnotor.test.ui.MainPage

/**
 * Default content type: every item maps to null.
 */
object PendingTaskNullType : Function1<Any?, Nothing?> {
    /**
     * A null content type puts every item in one shared reuse group, which is what the lazy list
     * assumes when no type is given.
     */
    override fun invoke(item: Any?): Nothing? {
        // The item is ignored, so the result never depends on task state.
        return null
    }
}

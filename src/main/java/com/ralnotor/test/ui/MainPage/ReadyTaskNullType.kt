package com.ralnotor.test.ui.MainPage

/**
 * Default content type: every item maps to null.
 */
object ReadyTaskNullType : Function1<Any?, Nothing?> {
    /**
     * A null content type for every item keeps all items in a single reuse group.
     */
    override fun invoke(item: Any?): Nothing? {
        // The item is ignored, so every ready task shares one group.
        return null
    }
}

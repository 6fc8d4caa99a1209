package com.ralnotor.test.ui.MainPage

/**
 * Content type for items: maps an item index to the content type computed for the item at that index.
 */
class FailedTaskContentType<T>(
    val contentType: (T) -> Any?,
    val items: List<T>,
) : (Int) -> Any? {
    /**
     * Items with equal content types can reuse each other's composition; a null result falls back
     * to the default group.
     */
    override fun invoke(index: Int): Any? {
        // Lookup is by position, so items must be the list whose size was passed as the item
        // count.
        return contentType.invoke(items[index])
    }
}

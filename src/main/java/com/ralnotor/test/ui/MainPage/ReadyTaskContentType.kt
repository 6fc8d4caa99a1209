package com.ralnotor.test.ui.MainPage

/**
 * Content type for items: maps an item index to the content type computed for the item at that index.
 */
class ReadyTaskContentType<T>(
    val contentType: (T) -> Any?,
    val items: List<T>,
) : (Int) -> Any? {
    /**
     * Items returning equal content types may share a reuse pool; the index must be within the
     * items list.
     */
    override fun invoke(index: Int): Any? {
        // Lookup is by position, so items must be the list whose size was passed as the count.
        return contentType.invoke(items[index])
    }
}

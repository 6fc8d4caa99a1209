package com.ralnotor.test.ui.MainPage

/**
 * Content type for items: maps an item index to the content type computed for the item at that index.
 */
class ItemContentType15<T>(
    val contentType: (T) -> kotlin.Any?,
    val items: List<T>,
) : (kotlin.Int) -> kotlin.Any? {
    /**
     * Items returning equal content types may share a reuse pool; the index must be within the
     * items list.
     */
    override fun invoke(index: kotlin.Int): kotlin.Any? {
        return contentType.invoke(items[index])
    }
}

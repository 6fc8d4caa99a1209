package com.ralnotor.test.ui.MainPage

/**
 * Content type for items: maps an item index to the content type computed for the item at that index.
 */
class ItemContentType11<T>(
    val contentType: (T) -> kotlin.Any?,
    val items: List<T>,
) : (kotlin.Int) -> kotlin.Any? {
    /**
     * Items returning equal content types may reuse each other's composition; a null result puts
     * the item in the default group.
     */
    override fun invoke(index: kotlin.Int): kotlin.Any? {
        return contentType.invoke(items[index])
    }
}

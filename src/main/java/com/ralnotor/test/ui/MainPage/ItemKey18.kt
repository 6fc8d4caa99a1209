package com.ralnotor.test.ui.MainPage

/**
 * Key function for items: maps an item index to the key computed for the item at that index.
 */
class ItemKey18<T>(
    val key: (T) -> kotlin.Any,
    val items: List<T>,
) : (kotlin.Int) -> kotlin.Any {
    /**
     * The index must be within the items list, and keys must be unique, since duplicate keys make
     * the lazy list throw.
     */
    override fun invoke(index: kotlin.Int): kotlin.Any {
        return key.invoke(items[index])
    }
}

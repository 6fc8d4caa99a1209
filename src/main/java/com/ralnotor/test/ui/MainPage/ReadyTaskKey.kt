package com.ralnotor.test.ui.MainPage

/**
 * Key function for items: maps an item index to the key computed for the item at that index.
 */
class ReadyTaskKey<T>(
    val key: (T) -> Any,
    val items: List<T>,
) : (Int) -> Any {
    /**
     * The index must be within the items list, and the returned key must stay unique across the
     * whole list.
     */
    override fun invoke(index: Int): Any {
        // Lookup is by position, so an index past the end of items throws.
        return key.invoke(items[index])
    }
}

package com.ralnotor.test.ui.MainPage

/**
 * Key function for items: maps an item index to the key computed for the item at that index.
 */
class PendingTaskKey<T>(
    val key: (T) -> Any,
    val items: List<T>,
) : (Int) -> Any {
    /**
     * The index must be within the items list, and each key must stay unique and stable for the
     * item it identifies.
     */
    override fun invoke(index: Int): Any {
        // Lookup is by position, so an index past the end of items throws.
        return key.invoke(items[index])
    }
}

package com.ralnotor.test.ui.MainPage

/**
 * Key function for items: maps an item index to the key computed for the item at that index.
 */
class FailedTaskKey<T>(
    val key: (T) -> Any,
    val items: List<T>,
) : (Int) -> Any {
    /**
     * The index must be within the items list, and keys must be unique, since duplicate keys make
     * the lazy list throw.
     */
    override fun invoke(index: Int): Any {
        // Lookup is by position, so an index past the end of items throws.
        return key.invoke(items[index])
    }
}

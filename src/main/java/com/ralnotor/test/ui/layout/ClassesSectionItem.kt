package com.ralnotor.test.ui.layout

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ralnotor.test.Network.Paging

/**
 * Item content for the class list in "ClassesSection".
 *
 * Shows one category chip per class, marks the selected one
 * and reports the tapped class name.
 *
 * @param items The classes to show
 * @param selectedClass The currently selected class name
 * @param onClassSelected Callback when a class chip is tapped
 */
private class ClassesSectionItem(
    private val items: List<Paging>,
    private val selectedClass: String,
    private val onClassSelected: (String) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(itemIndex: Int) {
        // itemIndex must be a valid position in items, or the lookup throws.
        val item = items[itemIndex]
        // Only the chip whose class name equals selectedClass shows as selected; duplicate names
        // would all be marked.
        CategoryChip(
            label = item.classname, // Show category name
            selected = selectedClass == item.classname,
            onClick = { onClassSelected(item.classname) },
        )
    }
}

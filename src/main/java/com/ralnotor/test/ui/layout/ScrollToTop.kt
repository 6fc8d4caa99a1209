package com.ralnotor.test.ui.layout

import androidx.compose.foundation.lazy.grid.LazyGridState

/**
 * Scrolls the grid back to the first item.
 */
internal suspend fun scrollToTop(scrollState: LazyGridState) {
    // This animates scrolling to index 0 and suspends until the scroll ends.
    scrollState.animateScrollToItem(0)
}

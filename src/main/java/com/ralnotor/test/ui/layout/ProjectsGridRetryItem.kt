package com.ralnotor.test.ui.layout

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.paging.compose.LazyPagingItems
import com.ralnotor.test.Network.ProjectData

/**
 * Full span lambda for append error "Retry".
 *
 * When loading additional pages fails, show a retry button
 * that spans the full width.
 */
private class ProjectsGridRetryItem(
    private val pagingItems: LazyPagingItems<ProjectData>
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        // Retrying asks paging to repeat the failed load.
        RetryItem { pagingItems.retry() }
    }
}

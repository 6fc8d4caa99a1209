package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ralnotor.test.dao.DownloadTask

/**
 * A lazy list item composable that renders a FailedTaskCard for each failed DownloadTask.
 *
 * @param items List of DownloadTask objects that failed; supplied to display in the lazy list.
 */
internal class FailedTaskItem(
    val items: List<DownloadTask>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Only the task at this index is passed; the index must be within the items list, or this
        // throws.
        failedTaskCard(items[index])
    }
}

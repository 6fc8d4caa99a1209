package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ralnotor.test.Network.download.DownloadViewModel
import com.ralnotor.test.dao.DownloadTask

/**
 * A lazy list item that renders a pending download task card.
 *
 * @param items List of pending DownloadTask items.
 * @param viewModel ViewModel the action of each card is bound to, together with its DownloadTask.
 */
internal class PendingTaskItem(
    val items: List<DownloadTask>,
    val viewModel: DownloadViewModel,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index comes from the lazy list and must be within the items list, or this throws.
        val task = items[index]
        // Keyed on both viewModel and task, so a new action is built only when either changes;
        // otherwise recomposition reuses the same instance.
        val action = remember(viewModel, task) { ParseDownloadAction(viewModel, task) }
        PendingTaskCard(task, action)
    }
}

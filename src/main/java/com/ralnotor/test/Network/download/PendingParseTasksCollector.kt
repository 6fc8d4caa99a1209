/*
 * Passes each task in every emitted list, in list order, to launchParseTaskIfNeeded.
 */
package com.ralnotor.test.Network.download

import com.ralnotor.test.dao.DownloadTask
import kotlinx.coroutines.flow.FlowCollector

class PendingParseTasksCollector(
    private val viewModel: DownloadViewModel
) : FlowCollector<List<DownloadTask>> {

    override suspend fun emit(tasks: List<DownloadTask>) {
        tasks.forEach { task ->
            viewModel.launchParseTaskIfNeeded(task)
        }
    }
}

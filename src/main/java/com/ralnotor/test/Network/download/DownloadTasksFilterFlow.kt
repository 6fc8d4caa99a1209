/*
 * Wraps an upstream flow of task lists and re-emits each list, keeping only the tasks whose status
 * is DOWNLOADING and whose file path exists on disk.
 */
package com.ralnotor.test.Network.download

import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DownloadTasksFilterFlow(
    private val upstream: Flow<List<DownloadTask>>
) : Flow<List<DownloadTask>> {
    override suspend fun collect(collector: FlowCollector<List<DownloadTask>>) {
        upstream.collect { tasks ->
            val filtered = tasks.filter { task ->
                task.status == TaskStatus.DOWNLOADING && File(task.filePath).exists()
            }
            // A list is emitted for every upstream emission, even when no task matches.
            collector.emit(filtered)
        }
    }
}

/*
 * Parses one downloaded task's archive while copying its parse progress into the view model's
 * progress map. execute first checks the stored status, then starts a progress collector on the
 * caller's scope and runs the parser. If the parser throws, it calls markAsPendingParse. In every
 * case, cleanup stops the collector, drops the task's progress entry and removes its id from
 * parsingTaskIds under parsingMutex.
 */
package com.ralnotor.test.Network.download

import android.util.Log
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class ParseTaskRunner(
    private val viewModel: DownloadViewModel,
    private val task: DownloadTask,
) {
    suspend fun execute(scope: CoroutineScope) {
        val taskId = task.id
        val latest = viewModel.repository.getTaskById(taskId)
        // Returning here happens before the try, so this path leaves _parseProgressMap and
        // parsingTaskIds unchanged.
        if (latest?.status == TaskStatus.PARSING) {
            Log.d("ParseTask", "Task $taskId is already parsing")
            return
        }

        // This job runs alongside the parse in the caller's scope until the finally block cancels
        // it, copying each emitted parseProgress for this id into the map.
        val progressCollector = scope.launch {
            viewModel.repository.getParsingTasks()
                .map { list -> list.find { it.id == taskId } }
                .filterNotNull()
                .collect { updatedTask ->
                    viewModel._parseProgressMap.update { map ->
                        map + (updatedTask.id to updatedTask.parseProgress)
                    }
                }
        }

        try {
            viewModel.fileParser.parseZipFile(task)
        } catch (e: Exception) {
            Log.e("DownloadVM", "Parse failed for task: $taskId", e)
            viewModel.repository.markAsPendingParse(taskId)
        } finally {
            progressCollector.cancel()
            // Not cancellable, so a cancelled parse still removes its entry and id.
            withContext(NonCancellable) {
                delay(100)
                viewModel._parseProgressMap.update { map -> map - taskId }

                // The id set is changed only while holding parsingMutex.
                viewModel.parsingMutex.withLock {
                    viewModel.parsingTaskIds.remove(taskId)
                }
            }
        }
    }
}

// Runs one parse in the caller's scope, which also carries the runner's progress collector.
internal suspend fun CoroutineScope.parseDownloadedFileTask(task: DownloadTask, viewModel: DownloadViewModel) {
    ParseTaskRunner(viewModel, task).execute(this)
}

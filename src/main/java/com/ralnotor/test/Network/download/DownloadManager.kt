/*
 * Starts and pauses download tasks. downloadFile hands a task either straight to the work manager
 * or to a tracked coroutine job that enqueues it. pauseDownload cancels both the job and the
 * queued work, then marks a task that is still downloading as PAUSED.
 */
package com.ralnotor.test.Network.download

import android.content.Context
import android.util.Log
import androidx.work.WorkInfo
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class DownloadManager(
    private val context: Context,
    private val repository: DownloadRepository,
    private val workManager: DownloadWorkManager
) {
    /**
     * Only foreground jobs are tracked here, keyed by task id; background work is tracked by the
     * work manager. The map is concurrent, since the finally block removes entries from an IO
     * thread.
     */
    private val activeDownloads = ConcurrentHashMap<Long, Job>()
    /**
     * SupervisorJob keeps one failed job from cancelling the other jobs in this scope.
     */
    private val downloadScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    fun downloadFile(task: DownloadTask, isBackground: Boolean = true) {
        Log.d("DownloadManager", "downloadFile - Background: $isBackground, Task: ${task.id}")

        // Callers must set DOWNLOADING first; for example, a PAUSED task is only logged and then
        // ignored.
        if (task.status != TaskStatus.DOWNLOADING) {
            Log.e("DownloadManager", "任务状态异常: ${task.status}")
            return
        }

        // Only foreground jobs are in the map, so this check does not catch a repeated background
        // enqueue.
        if (activeDownloads.containsKey(task.id)) {
            Log.d("DownloadManager", "任务已在下载队列中")
            return
        }

        if (isBackground) {
            Log.d("DownloadManager", "Enqueueing background download")
            workManager.enqueueDownload(task.id)
        } else {
            startForegroundDownload(task)
        }
    }

    private fun startForegroundDownload(task: DownloadTask) {
        Log.d("DownloadManager", "Starting foreground download: ${task.id}")
        val job = downloadScope.launch(start = CoroutineStart.LAZY) {
            try {
                // If enqueuing fails, the task is saved as PAUSED.
                workManager.enqueueDownload(task.id)
            } catch (e: Exception) {
                Log.e("DownloadManager", "Foreground download error", e)
                // A paused task has no transfer speed
                val updatedTask = task.copy(status = TaskStatus.PAUSED, speed = 0f)
                repository.updateTask(updatedTask)
            } finally {
                activeDownloads.remove(task.id)
            }
        }
        // Stored before the job starts, so even a job that finishes at once removes its entry.
        activeDownloads[task.id] = job
        job.start()
    }

    suspend fun pauseDownload(taskId: Long) {
        Log.d("DownloadManager", "Pausing download: $taskId")
        // Removing the entry after cancel covers a job whose finally block has not run yet;
        // removing it twice does no harm.
        activeDownloads[taskId]?.cancel()
        activeDownloads.remove(taskId)

        workManager.cancelDownload(taskId)

        // Re-reads the task so that only a task still in DOWNLOADING is overwritten; a missing
        // task or any other status is left alone.
        repository.getTaskById(taskId)?.takeIf { it.status == TaskStatus.DOWNLOADING }
            ?.let { repository.updateTask(it.copy(status = TaskStatus.PAUSED, speed = 0f)) }
    }

    suspend fun isBackgroundDownloadRunning(taskId: Long): Boolean {
        // Enqueued, blocked or finished work all count as not running.
        return workManager.getWorkState(taskId) == WorkInfo.State.RUNNING
    }
}

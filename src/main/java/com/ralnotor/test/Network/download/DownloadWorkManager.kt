/*
 * Enqueues, observes and cancels WorkManager jobs that run DownloadWorker for a task id. Each
 * request carries a per-task tag, used for cancelling and state lookup, and a shared tag for
 * observing all downloads. The WorkManager instance is fetched lazily from the injected context.
 */
package com.ralnotor.test.Network.download

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.guava.await

@Singleton
class DownloadWorkManager @Inject constructor(
    private val context: Context,
) {

    // 延迟初始化 WorkManager（仅在首次使用时创建）
    private val workManager: WorkManager by lazy {
        WorkManager.getInstance(context)
    }

    /**
     * For example, task 42 gets the tag download_42.
     */
    private fun getWorkTag(taskId: Long) = "download_$taskId"

    // 将一个后台下载任务加入到 WorkManager 的任务队列中
    fun enqueueDownload(taskId: Long) {
        // Exceptions from building or enqueueing the request are caught and not rethrown.
        try {
            // A failed attempt is retried with exponential backoff starting at 10 seconds.
            val request = OneTimeWorkRequestBuilder<DownloadWorker>()
                .setInputData(DownloadWorker.createInputData(taskId))
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10_000, TimeUnit.MILLISECONDS)
                .addTag(getWorkTag(taskId))
                .addTag("ALL_DOWNLOAD_TASKS")
                .build()
            workManager.enqueue(request)
            Log.d("DownloadWorkManager", "Work enqueued successfully")
        } catch (e: Exception) {
        }
    }

    // 观察所有后台下载任务的状态
    fun observeAllDownloadStatus(): Flow<List<WorkInfo>> {
        return workManager.getWorkInfosByTagFlow("ALL_DOWNLOAD_TASKS")
    }

    fun cancelDownload(taskId: Long) {
        workManager.cancelAllWorkByTag(getWorkTag(taskId))
    }

    suspend fun getWorkState(taskId: Long): WorkInfo.State? {
        // Only the first WorkInfo under the tag is read, and the result is null when none exists.
        return workManager.getWorkInfosByTag(getWorkTag(taskId)).await().firstOrNull()?.state
    }
}

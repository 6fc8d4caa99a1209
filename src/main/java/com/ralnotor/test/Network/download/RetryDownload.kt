/*
 * Restarts a download by copying the task with a new URL and DOWNLOADING status, saving it, then
 * passing it to the view model's download manager.
 */
package com.ralnotor.test.Network.download

import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus

internal suspend fun retryDownloadTask(
    task: DownloadTask,
    url: String,
    viewModel: DownloadViewModel,
    isBackground: Boolean
) = with(viewModel) {
    val newTask = task.copy(
        url = url,
        status = TaskStatus.DOWNLOADING
    )
    repository.updateTask(newTask)
    if (isBackground) {
        downloadManager.downloadFile(newTask, isBackground = true)
    } else {
        downloadManager.downloadFile(newTask)
    }
}

package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.State
import com.ralnotor.test.ErrorNotifyRegistry
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.error

// Reports the first failed task that the registry still allows to be notified.
internal suspend fun FailedTaskNotifier(state: State<List<DownloadTask>>) {
    // Only the first matching task is reported per call; null when the list is empty or none
    // qualifies.
    state.value.firstOrNull { ErrorNotifyRegistry.shouldNotifyFailed(it.id) }?.let {
        error("下载失败: ${it.fileName}")
    }
}

package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.State
import com.ralnotor.test.ErrorNotifyRegistry
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.error

// Reports the first parse-failed task that the registry still allows to be notified.
internal suspend fun ParseFailedTaskNotifier(state: State<List<DownloadTask>>) {
    // At most one task is reported per call; an empty list or no qualifying task reports nothing.
    state.value.firstOrNull { ErrorNotifyRegistry.shouldNotifyParseFailed(it.id) }?.let {
        error("解析失败: ${it.fileName}")
    }
}

package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralnotor.test.dao.DownloadTask

/**
 * A composable lambda that displays a bold, ellipsized header showing the count of other tasks
 * (failed and parsing-failed tasks), with top padding.
 * It retrieves the current lists of tasks from the provided State objects to compute the total count.
 */
internal class OtherTasksHeader(
    val parsefailedTask: State<List<DownloadTask>>,
    val failedTask: State<List<DownloadTask>>,
) {
    /**
     * Reading both State values during composition subscribes this header, so it recomposes
     * whenever either list changes and the count stays current.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The count is the sum of both list sizes; with two parse failures and three failures it
        // shows 5, and with both lists empty it shows 0.
        Text(
            text = "其他 任务 (${parsefailedTask.value.size + failedTask.value.size})",
            modifier = Modifier.padding(top = 20.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Bold)
        )
    }
}

/*
 * Emits content for one lazy list item: a bold heading when the task list has entries, an
 * empty-state view when it is empty, and then one ProjectItem for each task.
 */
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
import androidx.compose.ui.unit.sp
import com.ralnotor.test.dao.DownloadTask

@Composable
internal fun LazyItemScope.DownloadedTasks(state: State<List<DownloadTask>?>) {
    // A null list shows neither the heading nor the empty-state view.
    state.value?.let { list ->
        if (list.isNotEmpty()) {
            Text(
                text = "正在下载任务",
                modifier = Modifier.padding(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Bold)
            )
        } else {
            EmptyStateView()
        }
    }
    // Runs after the heading branch, so an empty or null list adds no task rows.
    state.value?.forEach { task ->
        ProjectItem(task)
    }
}

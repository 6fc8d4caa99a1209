/*
 * Renders a bold section heading for pending tasks as a lazy list item, with the count taken from
 * the list size.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralnotor.test.dao.DownloadTask

@Composable
internal fun LazyItemScope.PendingTasksLabel(state: State<List<DownloadTask>>) {
    // The 20dp top padding sets this heading apart from the rows above it; an empty list shows
    // (0).
    Text(
        text = "等待解析任务 (${state.value.size})",
        modifier = Modifier.padding(top = 20.dp),
        style = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Bold)
    )
}

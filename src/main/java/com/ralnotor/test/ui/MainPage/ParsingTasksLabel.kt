/*
 * Shows a bold section heading inside a lazy list item, with the current size of the task list in
 * parentheses.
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
internal fun LazyItemScope.ParsingTasksLabel(state: State<List<DownloadTask>>) {
    // Reading state.value here makes the label recompose when the list changes; three tasks show
    // as (3).
    Text(
        text = "正在解析任务 (${state.value.size})",
        modifier = Modifier.padding(top = 20.dp),
        style = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Bold)
    )
}

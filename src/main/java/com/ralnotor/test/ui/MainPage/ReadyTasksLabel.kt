/*
 * Renders a bold section heading as a lazy list item, followed by the number of ready tasks in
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralnotor.test.dao.DownloadTask

@Composable
internal fun LazyItemScope.ReadyTasksLabel(state: State<List<DownloadTask>>) {
    // Unlike the parsing and pending labels, this one is limited to one line and ends in an
    // ellipsis when it is too wide, so a long count never wraps.
    Text(
        text = "可安装应用 (${state.value.size})",
        modifier = Modifier.padding(top = 20.dp),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.Bold)
    )
}

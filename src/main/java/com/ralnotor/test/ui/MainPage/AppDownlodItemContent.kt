/*
 * Shows an app's summary as five labelled cells (rating with a star, download count, package size,
 * and two fixed cells), separated by short vertical dividers. AppDownlodItemContent holds two
 * MutableState holders supplied by whoever creates it. Content reads their values while composing,
 * so Compose recomposes it whenever either holder receives a new value. Content emits its columns
 * and dividers straight into the calling layout with no wrapping container, so the caller decides
 * whether they sit side by side.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralnotor.test.Network.ApkMessage

/**
 * apkmessage supplies the rating and download count through its data field. size is shown
 * verbatim, so any unit or formatting must already be in the string.
 */
class AppDownlodItemContent(
    val apkmessage: MutableState<ApkMessage>,
    val size:MutableState<String>

) {
    /**
     * As an extension on LazyItemScope, Content can only be called inside a lazy list item block,
     * though its body uses no member of that scope.
     */
    @Composable
    fun LazyItemScope.Content(){
        // Every cell uses this same padding. With 25dp on start and end, the text of two
        // neighbouring cells sits 25 + 1.5 + 25 = 51.5dp apart across a divider. The 25dp top and
        // 10dp bottom padding make each cell taller than the divider beside it.
        Column (
            modifier = Modifier.padding(start = 25.dp,
                top = 25.dp,
                end = 25.dp,
                bottom = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally){
            // Keeps the star and the rating on one line, vertically centred so the 12dp icon lines
            // up with the small label text.
            Row (
                modifier = Modifier,
                horizontalArrangement= Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = "",
                    modifier = Modifier.size(12.dp)
                )

                // toString shows the rating exactly as the data object holds it, with no rounding
                // or formatting applied here.
                Text(text = apkmessage.value.data.avg_rating.toString(),
                    modifier = Modifier.padding(start = 2.5.dp,
                        top = 0.dp,
                        end = 2.5.dp,
                        bottom = 0.dp),
                    color= MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.labelSmall)
            }
            // Each caption uses the secondary colour, while the value above it uses onSurface at
            // 60% alpha, so value and label read as two distinct lines.
            Text(text = "应用评分",
                modifier = Modifier.padding(start = 2.5.dp,
                    top = 0.dp,
                    end = 2.5.dp,
                    bottom = 0.dp),
                color= MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.labelSmall)
        }
        // The divider is fixed at 10dp tall and has no padding, so its vertical position against
        // the padded cells is set by the parent's alignment, not by this code.
        VerticalDivider(
            modifier = Modifier
                .width(1.5.dp)
                .height(10.dp)
        )
        Column (
            modifier = Modifier.padding(start = 25.dp,
                top = 25.dp,
                end = 25.dp,
                bottom = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally){
            // The download count is printed raw through toString, without grouping separators or
            // abbreviation.
            Text(text = apkmessage.value.data.apkdownnum.toString(),
                modifier = Modifier.padding(start = 2.5.dp,
                    top = 0.dp,
                    end = 2.5.dp,
                    bottom = 0.dp),
                color= MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.labelSmall)
            Text(text = "下载次数",
                modifier = Modifier.padding(start = 2.5.dp,
                    top = 0.dp,
                    end = 2.5.dp,
                    bottom = 0.dp),
                color= MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.labelSmall)
        }
        VerticalDivider(
            modifier = Modifier
                .width(1.5.dp)
                .height(10.dp)
        )
        Column (
            modifier = Modifier.padding(start = 25.dp,
                top = 25.dp,
                end = 25.dp,
                bottom = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally){
            // Read from its own state rather than from apkmessage, so the size can be updated
            // independently of the rest of the app data.
            Text(text = size.value,
                modifier = Modifier.padding(start = 2.5.dp,
                    top = 0.dp,
                    end = 2.5.dp,
                    bottom = 0.dp),
                color= MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.labelSmall)
            Text(text = "包大小",
                modifier = Modifier.padding(start = 2.5.dp,
                    top = 0.dp,
                    end = 2.5.dp,
                    bottom = 0.dp),
                color= MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.labelSmall)
        }
        VerticalDivider(
            modifier = Modifier
                .width(1.5.dp)
                .height(10.dp)
        )
        // This cell and the last one show fixed strings that are not read from apkmessage, so they
        // look identical for every app.
        Column (
            modifier = Modifier.padding(start = 25.dp,
                top = 25.dp,
                end = 25.dp,
                bottom = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally){
            Text(text = "安全",
                modifier = Modifier.padding(start = 2.5.dp,
                    top = 0.dp,
                    end = 2.5.dp,
                    bottom = 0.dp),
                color= MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.labelSmall)
            Text(text = "应用检测",
                modifier = Modifier.padding(start = 2.5.dp,
                    top = 0.dp,
                    end = 2.5.dp,
                    bottom = 0.dp),
                color= MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.labelSmall)
        }
        VerticalDivider(
            modifier = Modifier
                .width(1.5.dp)
                .height(10.dp)
        )
        // The final cell has no trailing divider, so dividers appear only between cells, four in
        // total for five cells.
        Column (
            modifier = Modifier.padding(start = 25.dp,
                top = 25.dp,
                end = 25.dp,
                bottom = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally){
            Text(text = "18+",
                modifier = Modifier.padding(start = 2.5.dp,
                    top = 0.dp,
                    end = 2.5.dp,
                    bottom = 0.dp),
                color= MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.labelSmall)
            Text(text = "年龄分级",
                modifier = Modifier.padding(start = 2.5.dp,
                    top = 0.dp,
                    end = 2.5.dp,
                    bottom = 0.dp),
                color= MaterialTheme.colorScheme.secondary,
                style = MaterialTheme.typography.labelSmall)
        }
    }
}

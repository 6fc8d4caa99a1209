/*
 * Draws one removable tag as a row with white text followed by a small white close button.
 * Pressing the button hands the chip's tag, the shared tag list, the combined-tag state and the
 * change callback to removeTag. The chip holds no state of its own. tagChip is the composable
 * entry point that builds the class and invokes it.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * 标签显示组件
 */
class TagChip(
    private val displayText: String,
    private val onTagsChange: (String) -> Unit,
    private val tag: String,
    private val tags: SnapshotStateList<String>,
    private val combinedTag: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = displayText,
                modifier = Modifier.padding(vertical = 6.dp),
                color = Color.White
            )
            // removeTag receives tag rather than displayText, so the text shown on the chip can
            // differ from the value that gets removed.
            IconButton(
                onClick = { removeTag(tags, onTagsChange, combinedTag, tag) },
                modifier = Modifier.size(20.dp)
            ) {
                // The tint matches the text color so the close mark reads as part of the same
                // chip.
                Icon(
                    Icons.Default.Close,
                    contentDescription = "删除标签",
                    tint = Color.White
                )
            }
        }
    }
}

@Composable
internal fun tagChip(
    displayText: String,
    onTagsChange: (String) -> Unit,
    tag: String,
    tags: SnapshotStateList<String>,
    combinedTag: MutableState<String>
) {
    // A fresh TagChip is constructed on every recomposition and invoked at once. This costs
    // nothing lasting because all state lives in tags and combinedTag.
    TagChip(displayText, onTagsChange, tag, tags, combinedTag)()
}

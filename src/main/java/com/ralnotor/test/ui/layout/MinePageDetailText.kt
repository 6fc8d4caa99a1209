/*
 * Shows detailError in red when it has text, otherwise a fixed placeholder label in the default
 * color; text and color switch together.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
fun MinePageDetailText(
    detailError: MutableState<String>
) {
    Text(
        text = detailError.value.ifEmpty {
            "个签"
        },
        color = if (detailError.value.length > 0) Color.Red else Color.Unspecified
    )
}

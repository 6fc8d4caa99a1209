/*
 * Shows the label "应用详情" until the shared error state holds text, then shows that text in red
 * instead.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color

/**
 * 详细错误文本 Composable
 */
class DetailErrorText(private val detailErrorDelegate: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // Reading through the delegate subscribes this composable, so writing a new error
        // recomposes the label.
        val detailError by detailErrorDelegate
        Text(
            text = if (detailError.isEmpty()) "应用详情" else detailError,
            color = if (detailError.isNotEmpty()) Color.Red else Color.Unspecified
        )
    }
}

@Composable
internal fun DetailLabel(detailErrorState: MutableState<String>) {
    DetailErrorText(detailErrorState)()
}

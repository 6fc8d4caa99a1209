/*
 * Builds the button text from two shared states, so the label changes on recomposition whenever
 * isLoginEnabled or countdownTime is written elsewhere.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SignButtonLabel(
    private val isLoginEnabled: MutableState<Boolean>,
    private val countdownTime: MutableState<Int>
) {
    // Register button content; shows the remaining seconds while registering is locked
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // With isLoginEnabled false and countdownTime at 5, the text reads "请等待 5s".
        Text(
            text = if (isLoginEnabled.value) "注册" else "请等待 " + countdownTime.value + "s"
        )
    }
}

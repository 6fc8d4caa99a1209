package com.ralnotor.test.ui.MainPage

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Label for the confirm field, red only while againError is non-empty.
 */
internal class AgainErrorText(private val againError: MutableState<String>) {
    // Shows the error in red if there is one, otherwise the field name
    @Composable
    operator fun invoke() {
        // Empty againError shows the confirm-password label; any other text is the error.
        val passAgainErrorMessage = if (againError.value
                .length == 0
        ) "确认密码" else againError.value
        Text(
            text = passAgainErrorMessage,
            color = if (againError.value
                    .length > 0
            ) Color.Red else Color.Unspecified
        )
    }
}

package com.ralnotor.test.ui.MainPage

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Label for the account field, red only while userError is non-empty.
 */
internal class UserErrorText(private val userError: MutableState<String>) {
    // Shows the error in red if there is one, otherwise the field name
    @Composable
    operator fun invoke() {
        // An empty string is the no-error case and shows the field label instead.
        val userErrorMessage = if (userError.value
                .length == 0
        ) "账号" else userError.value
        Text(
            text = userErrorMessage,
            color = if (userError.value
                    .length > 0
            ) Color.Red else Color.Unspecified
        )
    }
}

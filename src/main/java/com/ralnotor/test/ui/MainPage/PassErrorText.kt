package com.ralnotor.test.ui.MainPage

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Label for the password field, red only while passError is non-empty.
 */
internal class PassErrorText(
    private val passError: MutableState<String>
) {
    // Shows the error in red if there is one, otherwise the field name
    @Composable
    operator fun invoke() {
        // Empty passError means no error; the label then reads as the field name.
        val passErrorMessage = if (passError.value
                .length == 0
        ) "密码" else passError.value
        Text(
            text = passErrorMessage,
            color = if (passError.value
                    .length > 0
            ) Color.Red else Color.Unspecified
        )
    }
}

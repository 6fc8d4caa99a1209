package com.ralnotor.test.ui.MainPage

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/**
 * Label for the email field; the same state decides both text and colour.
 */
internal class EmailErrorText(
    private val emailError: MutableState<String>
) {
    // Shows the error in red if there is one, otherwise the field name
    @Composable
    operator fun invoke() {
        // An empty error string means no error, so the field name is shown in its place.
        val emailErrorMessage = if (emailError.value.length == 0) "电子邮箱" else emailError.value
        Text(
            text = emailErrorMessage,
            color = if (emailError.value.length > 0) Color.Red else Color.Unspecified
        )
    }
}

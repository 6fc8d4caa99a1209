/*
 * Shows the nickname field's label, and swaps in the error text, drawn in red, whenever an error
 * is set.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

class NickNameErrorText(private val nickNameError: MutableState<String>) {
    @Composable
    operator fun invoke() {
        // With an empty error the label reads the default text in Color.Unspecified, which
        // inherits the surrounding color; with "x" it shows "x" in red.
        Text(
            text = nickNameError.value.ifEmpty { "昵称" },
            color = if (nickNameError.value.isNotEmpty()) Color.Red else Color.Unspecified
        )
    }
}

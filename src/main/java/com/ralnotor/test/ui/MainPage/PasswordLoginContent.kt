/*
 * Draws a stateless form for logging in with a student number and a verification code: the caller
 * supplies every text and error value, and edits are reported back through the change callbacks.
 * The two buttons check the current values, push the resulting error strings up, and call
 * SetPasswordViewModel only when the fields they need are non-blank, either to request a code or
 * to submit the username with the code. Error strings double as labels, so an empty error means
 * the field is fine.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.ralnotor.test.ViewModel.SetPasswordViewModel

@Composable
fun PasswordLoginContent(
    username: String,
    usernameError: String,
    number: String,
    numberError: String,
    onUsernameChange: (String) -> Unit,
    onUsernameErrorChange: (String) -> Unit,
    onNumberChange: (String) -> Unit,
    onNumberErrorChange: (String) -> Unit,
    passWordViewModel: SetPasswordViewModel,
) {
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // A fixed hint asks the user to request a code at most once per half minute; nothing in
        // this function enforces that interval.
        Text(text = "请半分钟请求一次验证码")
        // An empty usernameError shows the default label in black; any other value replaces the
        // label with that text in red, for example "未输入" after a blank submit.
        TextField(
            value = username,
            onValueChange = onUsernameChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 4.dp),
            shape = RoundedCornerShape(8.dp),
            colors = TextFieldDefaults.colors(
                unfocusedIndicatorColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
            ),
            label = {
                Text(
                    text = if (usernameError.isEmpty()) "学号" else usernameError,
                    color = if (usernameError.isEmpty()) Color.Black else Color.Red
                )
            },
            leadingIcon = {
                Icon(Icons.Rounded.Person, contentDescription = "")
            }
        )

        // The code field follows the same label rule as the username field, driven by numberError.
        TextField(
            value = number,
            onValueChange = onNumberChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 4.dp),
            shape = RoundedCornerShape(8.dp),
            colors = TextFieldDefaults.colors(
                unfocusedIndicatorColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
            ),
            label = {
                Text(
                    text = if (numberError.isEmpty()) "验证码" else numberError,
                    color = if (numberError.isEmpty()) Color.Black else Color.Red
                )
            },
            leadingIcon = {
                Icon(Icons.Rounded.Info, contentDescription = "")
            }
        )
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // Requesting a code checks only the username, so the code field's error is left
            // unchanged.
            TextButton(onClick = {
                // The error is checked right after it is set, so use the new value
                val newUsernameError = if (username.isBlank()) "未输入" else ""
                onUsernameErrorChange(newUsernameError)
                if (newUsernameError.isEmpty()) {
                    passWordViewModel.GetPasswordCodeModel(username)
                }
            }) {
                Text(text = "获取验证码")
            }
            // Both checks run and both errors are reported before deciding, so a blank username
            // and a blank code are flagged in one tap rather than one per tap.
            Button(
                modifier = Modifier.padding(8.dp),
                onClick = {
                    val newUsernameError = if (username.isBlank()) "未输入" else ""
                    onUsernameErrorChange(newUsernameError)
                    val newNumberError = if (number.isBlank()) "未输入" else ""
                    onNumberErrorChange(newNumberError)
                    if (newNumberError.isEmpty() && newUsernameError.isEmpty()) {
                        // Sends the username and the code together, and runs only when both are
                        // non-blank; for example, a code of " " counts as blank under isBlank and
                        // blocks the call.
                        passWordViewModel.SendPasswordCodeModel(username, number)
                    }
                }
            ) {
                Text(text = "登录")
            }
        }
    }
}

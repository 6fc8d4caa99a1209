/*
 * Shows the registration form and sends it through SignViewModel after local checks. Each field
 * keeps its text and its error message in separate states, and the error states feed the field
 * labels. A valid submit sets a five-second countdown and disables the button. An effect keyed on
 * the enabled flag then counts down once a second and re-enables the button. collectSignInfo,
 * started once, handles the sign-up result messages.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.ralnotor.test.ViewModel.SignViewModel
import com.ralnotor.test.ui.theme.TestTheme
import kotlinx.coroutines.delay

/**
 * 注册页：账号、密码、确认密码、电子邮箱
 */
@Composable
fun Sign(navController: NavController) {
    val viewModel: SignViewModel = viewModel()
    val user = remember { mutableStateOf("") }
    val pass = remember { mutableStateOf("") }
    val again = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val userError = remember { mutableStateOf("") }
    val passError = remember { mutableStateOf("") }
    val againError = remember { mutableStateOf("") }
    val emailError = remember { mutableStateOf("") }
    val isVisible = remember { mutableStateOf(false) }
    val isLoginEnabled = remember { mutableStateOf(true) }
    // Seconds left before the button unlocks; 0 means no lock is pending.
    val countdownTime = remember { mutableStateOf(0) }
    // 注册结果提示
    LaunchedEffect(Unit) { collectSignInfo(viewModel) }
    // 点击注册后按钮锁定，倒计时结束再解锁
    LaunchedEffect(isLoginEnabled.value) {
        // The effect restarts whenever isLoginEnabled flips. When it turns false with the
        // countdown at 5, the loop runs five one-second steps from 5 down to 0 and then re-enables
        // the button. When it turns true the loop is skipped and the assignment changes nothing.
        while (!isLoginEnabled.value && countdownTime.value > 0) {
            delay(1000L)
            countdownTime.value--
        }
        // The button unlocks when the countdown ends, whatever the server answered; nothing here
        // waits for the result.
        isLoginEnabled.value = true
    }
    // One toggle drives both password fields, so the confirmation field is shown or hidden
    // together with the password.
    val passTransformation = if (isVisible.value) VisualTransformation.None else PasswordVisualTransformation()
    TestTheme {
        Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
            Column(
                modifier = Modifier.padding(innerPadding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                OutlinedTextField(
                    value = user.value, onValueChange = { user.value = it },
                    label = { UserErrorText(userError)() }, singleLine = true
                )
                OutlinedTextField(
                    value = pass.value, onValueChange = { pass.value = it },
                    label = { PassErrorText(passError)() }, singleLine = true,
                    visualTransformation = passTransformation,
                    trailingIcon = { VisibilityToggleIcon(isVisible)() }
                )
                OutlinedTextField(
                    value = again.value, onValueChange = { again.value = it },
                    label = { AgainErrorText(againError)() }, singleLine = true,
                    visualTransformation = passTransformation
                )
                OutlinedTextField(
                    value = email.value, onValueChange = { email.value = it },
                    label = { EmailErrorText(emailError)() }, singleLine = true
                )
                // All four checks run before the decision, so every faulty field gets its message
                // at once. The confirmation is only compared with the password: with both empty,
                // 未输入 shows on the password and no error shows on the confirmation.
                Button(enabled = isLoginEnabled.value, onClick = {
                    userError.value = if (user.value.isBlank()) "未输入" else ""
                    passError.value = if (pass.value.isBlank()) "未输入" else ""
                    againError.value = if (again.value != pass.value) "两次密码不一致" else ""
                    emailError.value = if (email.value.isBlank()) "未输入" else ""
                    if (userError.value.isEmpty() && passError.value.isEmpty() &&
                        againError.value.isEmpty() && emailError.value.isEmpty()
                    ) {
                        // The countdown is set before the button is disabled, so the effect that
                        // restarts on the enabled flag sees 5 on its first check.
                        countdownTime.value = 5
                        isLoginEnabled.value = false
                        // Values are sent as typed, without trimming. The confirmation is only
                        // checked locally and is not sent.
                        viewModel.Sign(user.value, pass.value, email.value)
                    }
                }) {
                    // SignButtonLabel returns content that is invoked with the button's RowScope.
                    SignButtonLabel(isLoginEnabled, countdownTime)(this)
                }
                TextButton(onClick = { navController.popBackStack() }) {
                    Text(text = "返回登录")
                }
            }
        }
    }
}

/*
 * Renders the login screen and keeps all of its form state in remembered values inside the
 * Scaffold content. The login button checks that both fields are non-blank, calls
 * LoginViewModel.Login and locks itself behind a five-second countdown. One LaunchedEffect(Unit)
 * starts three concurrent collectors: collectLoginInfo gets the view models, NavController and the
 * two field states, and the other two show SetPasswordViewModel messages through tip. The
 * forgot-password dialog keeps no state of its own; Login holds its values and passes them down
 * with setter lambdas.
 */
package com.ralnotor.test.ui.MainPage

import android.app.Application
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.ralnotor.test.UserViewModelFactory
import com.ralnotor.test.ViewModel.LoginViewModel
import com.ralnotor.test.ViewModel.SetPasswordViewModel
import com.ralnotor.test.dao.UserViewModel
import com.ralnotor.test.tip
import com.ralnotor.test.ui.theme.TestTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Login screen: account/password form, the way to Sign_layout and a forgot-password dialog, which
 * is driven by the local state below.
 */
@Composable
fun Login(navController: NavController){
    // The context is read only to get the applicationContext that UserViewModelFactory needs.
    val context: Context = LocalContext.current
    TestTheme{
            Scaffold(
                modifier = Modifier.fillMaxSize()
            ) { innerPadding ->
                val passWordViewModel: SetPasswordViewModel = viewModel()
                // These fields use delegates because only this function and the dialog's lambdas
                // read or write them.
                var isForget by remember { mutableStateOf(false) }
                var username by remember { mutableStateOf("") }
                var usernameError by remember { mutableStateOf("") }
                var number by remember { mutableStateOf("") }
                var numberError by remember { mutableStateOf("") }
                // 登录表单
                val viewmodel: LoginViewModel = viewModel()
                val userViewModel: UserViewModel =
                    viewModel(factory = UserViewModelFactory(context.applicationContext as Application))
                // These are MutableState objects rather than delegates because some are handed
                // whole to helpers such as UserErrorText, VisibilityToggleIcon, LoginButtonText
                // and collectLoginInfo.
                val userName = remember { mutableStateOf("") }
                val passWord = remember { mutableStateOf("") }
                val userError = remember { mutableStateOf("") }
                val passError = remember { mutableStateOf("") }
                val isVisible = remember { mutableStateOf(false) }
                val isLoginEnabled = remember { mutableStateOf(true) }
                val countdownTime = remember { mutableStateOf(0) }
                // 点击登录后按钮锁定，倒计时结束再解锁
                LaunchedEffect(isLoginEnabled.value) {
                    // The effect restarts whenever the flag changes. When a click sets the flag to
                    // false and the count to 5, the loop runs five one-second steps down to 0 and
                    // then re-enables the button. When the flag is true, the loop is skipped.
                    while (!isLoginEnabled.value && countdownTime.value > 0) {
                        delay(1000L)
                        countdownTime.value--
                    }
                    // Setting true while the flag is already true does not change the key, so the
                    // effect does not restart again.
                    isLoginEnabled.value = true
                }
                // Shows the server message of every code request and password reset
                LaunchedEffect(Unit) {
                    // Each child coroutine collects its own flow in parallel. They are all
                    // cancelled when Login leaves composition.
                    launch { collectLoginInfo(viewmodel, userViewModel, navController, userName, passWord) }
                    launch {
                        // The flow may emit null, and those emissions are skipped, so only a real
                        // response shows a message.
                        passWordViewModel.code.collect { code ->
                            if (code != null) tip(code.msg)
                        }
                    }
                    launch {
                        passWordViewModel.send.collect { send ->
                            if (send != null) tip(send.msg)
                        }
                    }
                }
                Surface (modifier = Modifier.padding(innerPadding)){
                    Column {
                        OutlinedTextField(
                            value = userName.value, onValueChange = { userName.value = it },
                            label = { UserErrorText(userError)() }, singleLine = true
                        )
                        OutlinedTextField(
                            value = passWord.value, onValueChange = { passWord.value = it },
                            label = { PassErrorText(passError)() }, singleLine = true,
                            visualTransformation = if (isVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                            trailingIcon = { VisibilityToggleIcon(isVisible)() }
                        )
                        // Both error texts are recomputed on every click, so a field that is now
                        // filled clears its old "未输入". isBlank also treats input that is only
                        // whitespace as empty.
                        Button(enabled = isLoginEnabled.value, onClick = {
                            userError.value = if (userName.value.isBlank()) "未输入" else ""
                            passError.value = if (passWord.value.isBlank()) "未输入" else ""
                            if (userError.value.isEmpty() && passError.value.isEmpty()) {
                                // The count must be positive before the lock is set, or the
                                // countdown loop would exit at once and re-enable the button
                                // straight away.
                                countdownTime.value = 5
                                isLoginEnabled.value = false
                                // The button stays locked for the full countdown whatever the
                                // outcome of this call. The result is handled by the
                                // collectLoginInfo collector, not here.
                                viewmodel.Login(userName.value, passWord.value)
                            }
                        }) {
                            // This calls the content returned by LoginButtonText, which gets the
                            // lock flag and the remaining seconds.
                            with(LoginButtonText(isLoginEnabled, countdownTime)) { invoke() }
                        }
                        // "Sign_layout" must match a route in this NavController's graph.
                        TextButton(onClick = { navController.navigate("Sign_layout") }) {
                            Text(text = "注册账号")
                        }
                        Row (horizontalArrangement = Arrangement.End) {
                            Button(onClick = { isForget = true }) {
                               Text(text = "忘记密码")
                            }
                        }
                    }
                }
                // The dialog exists only while isForget is true. Closing it through dismiss or 返回
                // keeps username and number, because they are remembered outside the dialog.
                // PasswordLoginContent shares passWordViewModel, so its requests feed the code and
                // send collectors above.
                if(isForget){
                    AlertDialog(
                        onDismissRequest = { isForget = false },
                        confirmButton = {
                            Button(onClick = { isForget = false }) {
                                Text(text = "返回")
                            }
                        },
                        text = {
                            PasswordLoginContent(
                                username, usernameError, number, numberError,
                                { username = it }, { usernameError = it },
                                { number = it }, { numberError = it },
                                passWordViewModel
                            )
                        }
                    )
                }
            }
        }
    }

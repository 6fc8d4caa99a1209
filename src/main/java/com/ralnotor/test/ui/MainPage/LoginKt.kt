package com.ralnotor.test.ui.MainPage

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.ralnotor.test.ViewModel.SetPasswordViewModel
import com.ralnotor.test.tip
import com.ralnotor.test.ui.theme.TestTheme
import kotlinx.coroutines.launch

/**
 * Login screen. For now it only offers a forgot-password dialog, which is driven by the local
 * state below.
 */
@Composable
fun Login(navController: NavController){
    val context: Context = LocalContext.current
    TestTheme{
            Scaffold(
                modifier = Modifier.fillMaxSize()
            ) { innerPadding ->
                val passWordViewModel: SetPasswordViewModel = viewModel()
                var isForget by remember { mutableStateOf(false) }
                // The field values live outside the dialog, so they persist when it is closed and
                // reopened within the same composition.
                var username by remember { mutableStateOf("") }
                var usernameError by remember { mutableStateOf("") }
                var number by remember { mutableStateOf("") }
                var numberError by remember { mutableStateOf("") }
                // Shows the server message of every code request and password reset
                LaunchedEffect(Unit) {
                    // Each flow gets its own child coroutine. Collecting one that never completes
                    // would otherwise suspend and keep the second from ever being collected.
                    launch {
                        // A null value carries no server reply, so nothing is shown for it.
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
                        // Arrangement.End pushes the button to the trailing edge of the Row.
                        Row (horizontalArrangement = Arrangement.End) {
                            Button(onClick = { isForget = true }) {
                               Text(text = "忘记密码")
                            }
                        }
                    }
                }
                // The dialog is composed only while isForget is true. Tapping outside it and
                // pressing "返回" both close it without clearing the fields.
                if(isForget){
                    AlertDialog(
                        onDismissRequest = { isForget = false },
                        confirmButton = {
                            Button(onClick = { isForget = false }) {
                                Text(text = "返回")
                            }
                        },
                        text = {
                            Column {
                                // The label doubles as the error display. A non-empty
                                // usernameError replaces the hint text and turns it red. An empty
                                // one shows the normal hint.
                                OutlinedTextField(
                                    value = username, onValueChange = { username = it },
                                    label = {
                                        Text(
                                            text = usernameError.ifEmpty { "账号(非邮箱)" },
                                            color = if (usernameError.isNotEmpty()) Color.Red else Color.Unspecified
                                        )
                                    })
                                // Same rule as the account field, using numberError.
                                OutlinedTextField(
                                    value = number, onValueChange = { number = it },
                                    label = {
                                        Text(
                                            text = numberError.ifEmpty { "验证码" },
                                            color = if (numberError.isNotEmpty()) Color.Red else Color.Unspecified
                                        )
                                    })
                            }
                        }
                    )
                }
            }
        }
    }

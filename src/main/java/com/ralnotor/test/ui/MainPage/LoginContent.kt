/*
 * Builds the login screen. It keeps the form's field states with remember, resets the set-password
 * ViewModel once on first composition, and shows a password dialog that cannot be dismissed while
 * showDialog is true. The states are handed as MutableState objects to LoginFormContent inside a
 * one-item LazyColumn, and the dialog reappears whenever showDialog.value turns true. The dialog's
 * two password fields use their own states, separate from the form's newPassword and
 * confirmPassword, and it shows the ViewModel's alert message below them.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.ralnotor.test.ViewModel.SetPasswordViewModel

/**
 * 登录内容组件
 */
class LoginContent(
    private val navController: NavController
) {
    /**
     * Called as loginContent(innerPadding); the padding is applied to the outer Column, so all
     * content is inset by it.
     */
    @Composable
    operator fun invoke(
        innerPadding: PaddingValues
    ) {
        // 状态管理
        val phoneNumber = remember { mutableStateOf("") }
        val verificationCode = remember { mutableStateOf("") }
        val isAgreedToTerms = remember { mutableStateOf(false) }
        val newPassword = remember { mutableStateOf("") }
        val confirmPassword = remember { mutableStateOf("") }
        // remember keeps each value across recompositions but not after this composable leaves
        // composition; every state starts empty or false, so the dialog is hidden at first.
        val showDialog = remember { mutableStateOf(false) }
        val dialogTitle = remember { mutableStateOf("") }
        val dialogMessage = remember { mutableStateOf("") }
        val dialogNewPassword = remember { mutableStateOf("") }
        val confirmNewPassword = remember { mutableStateOf("") }
        
        // 获取ViewModel
        val setPasswordViewModel: SetPasswordViewModel = viewModel()
        
        // 初始化ViewModel状态
        LaunchedEffect(Unit) {
            // Keyed on Unit, this runs once when the composable enters composition, not on
            // recomposition, so clearAllData is called before the dialog can read alertState.
            setPasswordViewModel.clearAllData()
        }
        
        // 对话框内容组件
        if (showDialog.value) {
            // onDismissRequest does nothing, so a back press or an outside tap leaves the dialog
            // open; only the confirm button sets showDialog to false.
            AlertDialog(
                onDismissRequest = { /* 不允许通过点击外部空白区域关闭对话框 */ },
                confirmButton = {
                    Button(
                        onClick = {
                            showDialog.value = false
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text("知道了", fontSize = 16.sp)
                    }
                },
                title = {
                    Text("欢迎回家", fontWeight = FontWeight.Bold)
                },
                text = {
                    Column {
                        Text(
                            text = "请设置新密码以登录",
                            fontSize = 14.sp,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )

                        // Both fields write only to the dialog's own states, so typing here leaves
                        // the form's newPassword and confirmPassword unchanged.
                        OutlinedTextField(
                            value = dialogNewPassword.value,
                            onValueChange = { dialogNewPassword.value = it },
                            label = { Text("新密码") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(modifier = Modifier.height(4.dp))

                        OutlinedTextField(
                            value = confirmNewPassword.value,
                            onValueChange = { confirmNewPassword.value = it },
                            label = { Text("确认新密码") },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(modifier = Modifier.height(4.dp))

                        // Collected inside the dialog body, so the alert is observed only while
                        // the dialog is shown and redraws each time alertState emits.
                        val alertState by setPasswordViewModel.alertState.collectAsState()
                        if (alertState.isVisible) {
                            // Shown only when isVisible is true; the color is red when isError is
                            // true and green otherwise.
                            Text(
                                text = alertState.message,
                                color = if (alertState.isError) androidx.compose.ui.graphics.Color.Red else androidx.compose.ui.graphics.Color.Green,
                                fontSize = 14.sp,
                                modifier = Modifier.padding(bottom = 16.dp)
                            )
                        }
                    }
                }
            )
        }
        
        // 主要内容
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // One item in a LazyColumn lets the form scroll when it is taller than the space left
            // after padding.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    // The MutableState objects themselves are passed, not their values, so any
                    // writes made in LoginFormContent update this composable's state and recompose
                    // it.
                    LoginFormContent(
                        navController = navController,
                        verificationCode = verificationCode,
                        confirmPassword = confirmPassword,
                        phoneNumber = phoneNumber,
                        isAgreedToTerms = isAgreedToTerms,
                        newPassword = newPassword,
                        showDialog = showDialog
                    )
                }
            }
        }
    }
}

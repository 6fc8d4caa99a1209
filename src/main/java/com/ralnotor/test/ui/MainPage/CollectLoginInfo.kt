package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.ralnotor.test.ViewModel.LoginViewModel
import com.ralnotor.test.dao.UserViewModel

// loginInfo is a shared flow, so this keeps collecting until the calling scope is cancelled.
internal suspend fun collectLoginInfo(
    viewmodel: LoginViewModel,
    userViewModel: UserViewModel,
    navController: NavController,
    username: MutableState<String>,
    password: MutableState<String>,
) {
    // Each emitted LoginModel goes to the same collector, which reads the username and password
    // fields when the response arrives.
    viewmodel.loginInfo.collect(
        LoginResultCollector(
            userViewModel = userViewModel,
            navController = navController,
            username = username,
            password = password
        )
    )
}

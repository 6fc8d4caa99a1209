/*
 * Suspends while collecting the view model's login errors; LoginErrorCollector stores each message
 * and turns on the flag that shows it.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState
import com.ralnotor.test.ViewModel.LoginViewModel

internal suspend fun collectLoginError(
    viewmodel: LoginViewModel,
    loginErrorMsgState: MutableState<String>,
    showLoginErrorState: MutableState<Boolean>
) {
    viewmodel.loginError.collect(LoginErrorCollector(loginErrorMsgState, showLoginErrorState))
}

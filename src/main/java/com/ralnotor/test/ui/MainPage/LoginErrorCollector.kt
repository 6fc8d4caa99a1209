/*
 * Writes each emitted login error into the message state, then sets the show flag to true, so the
 * text is already in place when the flag turns on.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class LoginErrorCollector(
    private val loginErrorMsgState: MutableState<String>,
    private val showLoginErrorState: MutableState<Boolean>
) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        loginErrorMsgState.value = value
        showLoginErrorState.value = true
    }
}

/*
 * Handles each login response emitted to it: on code 200 it records the server's username and
 * token in UserMessage, stores a logged-in User built from the typed credentials, and then
 * navigates to Next_layout; any other code passes the server's message to error.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.ralnotor.test.Network.LoginModel
import com.ralnotor.test.UserMessage
import com.ralnotor.test.dao.User
import com.ralnotor.test.dao.UserViewModel
import com.ralnotor.test.error

import kotlinx.coroutines.flow.FlowCollector

internal class LoginResultCollector(
    private val userViewModel: UserViewModel,
    private val navController: NavController,
    private val username: MutableState<String>,
    private val password: MutableState<String>
) : FlowCollector<LoginModel> {
    override suspend fun emit(value: LoginModel) {
        // Only status 200 counts as success, and the data fields are read only in this branch.
        if (value.code == 200) {
            UserMessage.run {
                this.username = value.data.username
                usertoken = value.data.usertoken
            }
            val user = User(
                id = 0,
                username = username.value,
                password = password.value,
                usertoken = value.data.usertoken,
                isLoggedIn = true
            )
            userViewModel.insertUser(user = user)
            navController.navigate("Next_layout")
        } else {
            error(value.msg)
        }
    }
}

package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.ralnotor.test.Network.LoginModel
import com.ralnotor.test.UserMessage
import com.ralnotor.test.dao.User
import com.ralnotor.test.dao.UserViewModel
import com.ralnotor.test.tip
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles each login result: a code of 200 stores the new token in the stored user's row and opens
 * "Next_layout"; any other code returns to "Login_layout" with the message.
 */
class LoginCollector(
    private val userViewModel: UserViewModel,
    private val navController: NavController,
    private val userState: State<User?>
) : FlowCollector<LoginModel> {
    override suspend fun emit(value: LoginModel) {
        if (value.code == 200) {
            userViewModel.insertUser(
                User(
                    userState.value!!.id,
                    value.data.username,
                    userState.value!!.password,
                    value.data.usertoken,
                    true
                )
            )
            UserMessage.apply {
                username = value.data.username
                usertoken = value.data.usertoken
            }
            navController.navigate("Next_layout")
        } else {
            // Navigates first, then shows the server message as a tip.
            navController.navigate("Login_layout")
            tip(value.msg)
        }
    }
}

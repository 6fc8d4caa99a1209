/*
 * Starts the app's login path: after a short pause it either logs in the saved user with its
 * stored username and password, or, when no user is saved, navigates to the "Login_layout" route.
 */
package com.ralnotor.test.ui.MainPage

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.ralnotor.test.ViewModel.LoginViewModel
import com.ralnotor.test.dao.User
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal suspend fun checkAutoLogin(
    fxStr: Ref.ObjectRef<List<String>>,
    context: Context,
    viewmodel: LoginViewModel,
    navController: NavController,
    userState: State<User?>,
    loginLoadingState: State<Boolean>,
    isLoggedInState: State<Boolean>,
    isDialogOpenState: MutableState<Boolean>
) {
    delay(100L)
    // Login runs only while no login is loading, nobody is logged in and no dialog is open; the
    // no-user branch below does not check the logged-in flag.
    if (userState.value != null && !loginLoadingState.value && !isLoggedInState.value && !isDialogOpenState.value) {
        // Listed users get a device lock file before the automatic login
        if (fxStr.element.contains(userState.value!!.username)) {
            createDeviceLockFile(context)
        }
        viewmodel.Login(userState.value!!.username, userState.value!!.password)
    } else if (userState.value == null && !loginLoadingState.value && !isDialogOpenState.value) {
        navController.navigate("Login_layout")
    }
}

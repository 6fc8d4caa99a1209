package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.ralnotor.test.dao.User
import kotlinx.coroutines.flow.filterNotNull

/**
 * Copies the current user's name and token into the editable form fields.
 */
internal suspend fun captureUserInfo(
    userState: State<User?>,
    username: MutableState<String>,
    userToken: MutableState<String>
) {
    // Waits for each non-null user, since the user state starts as null until the database answers.
    snapshotFlow { userState.value }.filterNotNull().collect {
        username.value = userState.value!!.username
        userToken.value = userState.value!!.usertoken
    }
}

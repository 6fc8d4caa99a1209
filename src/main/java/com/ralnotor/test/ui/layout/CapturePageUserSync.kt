package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ralnotor.test.dao.User

/**
 * Copies the current user's name and token into the editable form fields.
 */
internal fun syncUserFields(
    userState: State<User?>,
    usernameState: MutableState<String>,
    usertokenState: MutableState<String>
) {
    // Throws if no user is loaded yet, so call this only after the user state holds a non-null
    // value.
    usernameState.value = userState.value!!.username
    usertokenState.value = userState.value!!.usertoken
}

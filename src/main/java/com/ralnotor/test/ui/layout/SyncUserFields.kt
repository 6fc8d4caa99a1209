/*
 * Copies the current user's username and usertoken into two mutable states; when the user is null,
 * both states become null.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ralnotor.test.dao.User

internal fun syncUserFields(
    userState: State<User?>,
    usernameState: MutableState<String?>,
    usertokenState: MutableState<String?>
){
    usernameState.value = userState.value?.username
    usertokenState.value = userState.value?.usertoken
}

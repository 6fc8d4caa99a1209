/*
 * Collects stored users and, for each non-null one, asks MineViewModel to fetch its profile if
 * needed, then mirrors name and token into Compose state.
 */
package com.ralnotor.test.ui.layout

import android.util.Log
import androidx.compose.runtime.MutableState
import com.ralnotor.test.ViewModel.MineViewModel
import com.ralnotor.test.dao.UserViewModel

suspend fun collectUser(
    userViewModel: UserViewModel,
    model: MineViewModel,
    username: MutableState<String>,
    usertoken: MutableState<String>
) {
    userViewModel.userFlow.collect { user ->
        if (user != null) {
            // Fetch uses the emitted values before state changes; a null emission leaves the
            // previous name and token in place.
            model.FetchIfNeeded(user.username, user.usertoken)
            username.value = user.username
            usertoken.value = user.usertoken
        }
        // Log only the name so the token never reaches the log
        Log.d("TAG", "MinePage: ${user?.username}")
    }
}

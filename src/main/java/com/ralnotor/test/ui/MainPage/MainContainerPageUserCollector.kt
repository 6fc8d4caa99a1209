/*
 * Receives nullable user values from a flow, asks the view model to fetch data for each non-null
 * user, then copies the name and token into Compose states.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState
import com.ralnotor.test.ViewModel.MineViewModel
import com.ralnotor.test.dao.User
import kotlinx.coroutines.flow.FlowCollector

internal class MainContainerPageUserCollector(
    private val model: MineViewModel,
    private val usernameState: MutableState<String>,
    private val usertokenState: MutableState<String>,
) : FlowCollector<User?> {
    /**
     * Null emissions are skipped, so both states keep the last non-null user's values.
     */
    override suspend fun emit(user: User?) {
        if (user != null) {
            // The fetch request runs before the states change.
            model.FetchIfNeeded(
                user.username,
                user.usertoken,
            )
            usernameState.value = user.username
            usertokenState.value = user.usertoken
        }
    }
}

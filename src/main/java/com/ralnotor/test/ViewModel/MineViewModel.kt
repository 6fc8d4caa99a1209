/*
 * Fetches the profile for a user and token and emits it through a replaying flow. It also sets
 * All.isAdmin and remembers the last successful pair, so FetchIfNeeded can skip repeat requests.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.UserModel
import com.ralnotor.test.ui.MainPage.All
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class MineViewModel : ViewModel() {
    private val _userState = MutableSharedFlow<UserModel>(replay = 1)
    val userState: MutableSharedFlow<UserModel> = _userState

    fun Login(user: String, token: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = RalnoTorNetwork.getUser(10000, user, token)
                // isAdmin becomes true only when softadmin is exactly the string "1".
                All.isAdmin = result.data.softadmin == "1"
                _userState.emit(result)
                // The cache is updated only after a successful response, and failures leave it
                // unchanged.
                cached = result
                lastUser = user
                lastToken = token
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 缓存上次登录信息
    private var cached: UserModel? = null
    private var lastUser: String? = null
    private var lastToken: String? = null

    fun FetchIfNeeded(user: String, token: String) {
        // Requests again when nothing is cached yet or when either credential differs from the
        // last success.
        if (cached == null || lastUser != user || lastToken != token) {
            Login(user, token)
        }
    }
}

/*
 * Signs a user in off the main thread. Login calls RalnoTorNetwork.UserSign with a fixed 10000
 * plus the name and token, and emits the result on UserSign.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.UserSignModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow

class UserSignViewModel : ViewModel() {
    private val _UserSign = MutableSharedFlow<UserSignModel>()
    val UserSign = _UserSign

    fun Login(username: String, usertokren: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val useSign = RalnoTorNetwork.UserSign(
                    10000,
                    username, usertokren

                )
                _UserSign.emit(useSign)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

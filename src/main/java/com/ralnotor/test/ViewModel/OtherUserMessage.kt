/*
 * Looks up another user by username on the IO dispatcher and publishes the OtherUserModel through
 * a shared flow that replays the latest value. Exceptions are only printed and nothing is emitted,
 * so collectors keep the prior model.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.OtherUserModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class OtherUserMessage : ViewModel() {
    private val _AppState = MutableSharedFlow<OtherUserModel>(replay = 1)
    val AppState = _AppState


    fun Login(username: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val Model = RalnoTorNetwork.getOtherUser(10000, username)
                _AppState.emit(Model)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Sends a star value for a softid, with the user's name and token, on the IO dispatcher, then
 * emits the reply into a shared flow exposed by getAddStar.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.AddStarModel
import com.ralnotor.test.Network.RalnoTorNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class AddStarViewModel : ViewModel() {
    /**
     * With no replay, only collectors already active when the reply arrives see it.
     */
    private val _AddStar = MutableSharedFlow<AddStarModel>()
    private  val AddStar: MutableSharedFlow<AddStarModel> = _AddStar

    fun getAddStar(): MutableSharedFlow<AddStarModel> = AddStar

     fun Login(username: String,usertoken: String,softid: String,star: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // If this call throws, nothing is emitted and the exception is only printed.
                val result = RalnoTorNetwork.AddStar(appid = 10000, username = username, usertoken = usertoken,softid = softid,star = star)
                _AddStar.emit(result)
            } catch (e: Exception) {
                // 错误处理
                e.printStackTrace()
            }
        }
    }
}

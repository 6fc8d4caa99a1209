/*
 * Fetches the high app data from RalnoTorNetwork on an IO coroutine and publishes it to collectors
 * through a shared flow.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.HotAppModel
import com.ralnotor.test.Network.RalnoTorNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class HighAppViewModel : ViewModel() {
    /**
     * Replay of 1 hands the latest result to collectors that subscribe after the request finished.
     */
    private val _AppHighApp = MutableSharedFlow<HotAppModel>(replay = 1)
    val AppHighApp: MutableSharedFlow<HotAppModel> = _AppHighApp

    fun Login() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val loginResult = RalnoTorNetwork.getHighApp(10000)
                _AppHighApp.emit(loginResult)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

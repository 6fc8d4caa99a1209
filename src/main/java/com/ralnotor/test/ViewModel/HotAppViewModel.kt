/*
 * Requests the hot app data from RalnoTorNetwork on an IO coroutine and emits it into a shared
 * flow for the UI.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.HotAppModel
import com.ralnotor.test.Network.RalnoTorNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class HotAppViewModel : ViewModel() {
    /**
     * With replay 1, a screen that starts collecting late still receives the last loaded result.
     */
    private val _AppHotApp = MutableSharedFlow<HotAppModel>(replay = 1)
    val AppHotApp: MutableSharedFlow<HotAppModel> = _AppHotApp

    fun Login() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val loginResult = RalnoTorNetwork.getHotApp(10000)
                _AppHotApp.emit(loginResult)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

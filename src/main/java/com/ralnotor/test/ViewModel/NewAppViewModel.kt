/*
 * Fetches a NewAppModel on the IO dispatcher and publishes it through a shared flow that replays
 * the latest value to new collectors. Failures are only printed, so nothing is emitted.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.NewAppModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class NewAppViewModel : ViewModel() {
    private val _AppNewApp = MutableSharedFlow<NewAppModel>(replay = 1)
    val AppNewApp = _AppNewApp


    fun Login() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val Model = RalnoTorNetwork.getNewApp(10000)
                _AppNewApp.emit(Model)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

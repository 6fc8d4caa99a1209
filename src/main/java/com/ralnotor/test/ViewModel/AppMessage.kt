/*
 * Fetches one APK record by id on the IO dispatcher and emits it to a shared flow that keeps the
 * latest record for later collectors.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.ApkMessage
import com.ralnotor.test.Network.RalnoTorNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class AppMessage: ViewModel() {
    /**
     * With replay = 1 and no initial value, a collector gets nothing until a fetch succeeds, then
     * the newest result even if it subscribes late.
     */
    private val _AppState = MutableSharedFlow<ApkMessage>(replay = 1);
    val AppState: MutableSharedFlow<ApkMessage>
        get() = _AppState;

    fun Login(id: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = RalnoTorNetwork.getApk(10000, id);
                _AppState.emit(result)
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Fetches update data on the IO dispatcher each time Login is called and emits it to a shared flow
 * that replays the latest value.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.UpdataModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class AppUpdata: ViewModel() {
    /**
     * Unlike a state flow, this has no initial value, so collectors wait until the first
     * successful fetch; a failed fetch emits nothing.
     */
    private val _AppUpdata = MutableSharedFlow<UpdataModel>(replay = 1)
    val AppUpdata: MutableSharedFlow<UpdataModel>
        get() = _AppUpdata
    fun Login(){
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = RalnoTorNetwork.getUpdata(10000);
                _AppUpdata.emit(result)
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

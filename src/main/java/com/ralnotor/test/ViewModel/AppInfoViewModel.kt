/*
 * Records an app view and then fetches app info on the IO dispatcher, publishing the result
 * through a state flow that stays null until a fetch succeeds.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.AppInfoModel
import com.ralnotor.test.Network.RalnoTorNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AppInfoViewModel: ViewModel() {
    private val _AppInfo = MutableStateFlow<AppInfoModel?>(null)
    val AppInfo: MutableStateFlow<AppInfoModel?>
        get() = _AppInfo
    fun Login(){
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // If addAppView throws, getAppInfo is skipped and AppInfo keeps its previous
                // value.
                RalnoTorNetwork.addAppView(10000)
                val result = RalnoTorNetwork.getAppInfo(10000);
                _AppInfo.emit(result)
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Fetches download data for a given id on the IO dispatcher and emits each result into a shared
 * flow that callers collect through getAppDown.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.AppDownloadModel
import com.ralnotor.test.Network.RalnoTorNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class AddDownload : ViewModel() {
    /**
     * With no replay, a result emitted while nobody collects is dropped.
     */
    private val _AppDown = MutableSharedFlow<AppDownloadModel>()
    private  val AppDown: MutableSharedFlow<AppDownloadModel> = _AppDown

    fun getAppDown(): MutableSharedFlow<AppDownloadModel> = AppDown

     fun Login(id:Int) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // appid is fixed at 10000; on failure the exception is printed and collectors
                // receive nothing.
                val result = RalnoTorNetwork.getAppDown(appid = 10000,id=id)
                _AppDown.emit(result)
            } catch (e: Exception) {
                // 错误处理
                e.printStackTrace()
            }
        }
    }
}

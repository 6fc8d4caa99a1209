/*
 * Sends an app's metadata and download link to RalnoTorNetwork.uploadApk on the IO dispatcher and
 * publishes the returned UploadModel through a replaying shared flow.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.UploadModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class ToUploadViewModel : ViewModel() {
    /**
     * Replay = 1 keeps the latest upload result for collectors that subscribe late.
     */
    private val _uploadInfo = MutableSharedFlow<UploadModel>(replay = 1)
    val uploadInfo = _uploadInfo

    fun Upload(
        apkname: String,
        apkicon: String,
        username: String,
        usertoken: String,
        classname: String,
        appdetail: String,
        screenshots1: String,
        screenshots2: String,
        screenshots3: String,
        appdownurl: String
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Arguments are passed by position in the same order as the parameters; all are
                // Strings, so a swap would still compile.
                val data = RalnoTorNetwork.uploadApk(
                    10000,
                    apkname,
                    apkicon,
                    username,
                    usertoken,
                    classname,
                    appdetail,
                    screenshots1,
                    screenshots2,
                    screenshots3,
                    appdownurl
                )
                _uploadInfo.emit(data)
            } catch (e: Exception) {
                // A failure is only logged and nothing is emitted, so collectors get no result for
                // this call.
                e.printStackTrace()
            }
        }
    }
}

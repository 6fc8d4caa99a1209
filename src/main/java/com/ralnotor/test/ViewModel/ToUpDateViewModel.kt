package com.ralnotor.test.ViewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.UpdateApkModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class ToUpDateViewModel : ViewModel() {
    /**
     * Replay = 1 keeps the latest update result for late collectors; a failed call emits its
     * error message in place of a result.
     */
    private val _updateInfo = MutableSharedFlow<UpdateApkModel>(replay = 1)
    val updateInfo = _updateInfo

    /**
     * The argument order must match RalnoTorNetwork.UpdateApk, since every parameter is a String
     * and a swap would still compile.
     */
    fun Upload(
        id: String,
        username: String,
        usertoken: String,
        apkname: String,
        apkicon: String,
        classname: String,
        appdetail: String,
        screenshots1: String,
        screenshots2: String,
        screenshots3: String,
        appdownurl: String
    ) {
        // Each call launches a separate coroutine, so overlapping calls may emit their results in
        // any order.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val data = RalnoTorNetwork.UpdateApk(
                    10000,
                    id,
                    username,
                    usertoken,
                    apkname,
                    apkicon,
                    classname,
                    appdetail,
                    screenshots1,
                    screenshots2,
                    screenshots3,
                    appdownurl
                )
                _updateInfo.emit(data)
                Log.d("TAG", "Upload: $data")
            } catch (e: Exception) {
                e.printStackTrace()
                _updateInfo.emit(UpdateApkModel(-1, e.message ?: e.toString()))
            }
        }
    }
}

/*
 * Resolves a URL off the main thread through DownloadNetwork.getUrl and publishes the outcome on a
 * shared flow, as Result.Success with the DownModel or Result.Error with the caught exception.
 */
package com.ralnotor.test.Network.download

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.tools.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

class AnalysiaViewModel:ViewModel() {
    /**
     * The flow has no replay or buffer, so a result emitted while nothing collects is dropped.
     */
    private val _UrlState=MutableSharedFlow<Result<DownModel>>()
    val UrlState:SharedFlow<Result<DownModel>> =_UrlState

    fun Login(url:String){
        viewModelScope.launch(Dispatchers.IO){
            try{
                val results=DownloadNetwork.getUrl(url)
                _UrlState.emit(Result.Success(results))
                Log.d("TAG", "Login: ${results}")
            }catch (e:Exception){
                _UrlState.emit(Result.Error(e))
                e.printStackTrace()
            }
        }
    }
}

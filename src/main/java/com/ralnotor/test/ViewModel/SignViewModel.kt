/*
 * Registers a user through RalnoTorNetwork on the IO dispatcher and broadcasts the reply through a
 * SharedFlow; a failing call emits nothing and only prints the stack trace.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.RegisterModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class SignViewModel :ViewModel() {


    /**
     * With no replay, a reply emitted while nobody collects is dropped.
     */
    private val _signInfo = MutableSharedFlow<RegisterModel>()
    val signinfo = _signInfo

    fun Sign( user:String ,pass:String ,useremail:String  ){
        viewModelScope.launch (Dispatchers.IO){
            try {
                val register = RalnoTorNetwork.getSign( 10000,user, pass,useremail)
                _signInfo.emit(register)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }
}

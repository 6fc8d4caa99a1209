/*
 * Sends a star for a comment id through RalnoTorNetwork on the IO dispatcher, emits the reply to
 * collectors of addStar and logs it; errors only print the stack trace.
 */
package com.ralnotor.test.ViewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.SoftComZanModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class SoftZanViewModel: ViewModel() {

    /**
     * Has no replay, so only collectors active at emit time receive the reply.
     */
    private val _AddStar = MutableSharedFlow<SoftComZanModel>()
    val addStar = _AddStar

    fun Login( username:String, usertoken:String, comid:String ){
        viewModelScope.launch (Dispatchers.IO){
            try {
                val register = RalnoTorNetwork.SoftComZan(10000,username, usertoken, comid )
                _AddStar.emit(register)
                Log.d("TAG", "Login: ${register}")
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

}

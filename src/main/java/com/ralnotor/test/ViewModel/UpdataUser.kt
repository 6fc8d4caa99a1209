/*
 * Sends profile updates over the network on the IO dispatcher and publishes each response to a
 * shared flow: profile fields go to updata, and the head URL result goes to updata2. These flows
 * keep no replay, so a response emitted while nobody collects is dropped. A failed call is only
 * printed and emits nothing.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.HeadModel
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.UpdataUserModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class UpdataUser:ViewModel(){
   private val _updata= MutableSharedFlow<UpdataUserModel>()
    val updata=_updata

    private val _updata2= MutableSharedFlow<HeadModel>()
    val updata2=_updata2




    fun Upload(username:String,
               usertoken:String,nickname:String,
               qq:String,useremail:String,signature:String){
        // The coroutine is tied to viewModelScope, so clearing the view model cancels it and
        // discards any response still in flight.
        viewModelScope.launch (Dispatchers.IO) {
            try{
                val response= RalnoTorNetwork.UpdataUser(10000,username,usertoken,nickname,qq,useremail,signature)
                _updata.emit(response)
            } catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    fun Headload(username:String,usertoken:String,url:String){
        viewModelScope.launch (Dispatchers.IO){
            try{
                val response=RalnoTorNetwork.UploadHead(10000,username,usertoken,url)
                _updata2.emit(response)

            }catch (e:Exception){
                e.printStackTrace()
            }

        }
    }

}

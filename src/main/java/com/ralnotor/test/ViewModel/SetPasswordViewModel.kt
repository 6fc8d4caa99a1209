/*
 * Drives three password flows against RalnoTorNetwork: requesting a reset code, resetting with
 * that code, and changing the password after login. Each call runs on the IO dispatcher in
 * viewModelScope and puts its reply into its own StateFlow, which holds null until a reply
 * arrives. A failed call only prints the stack trace, so that flow keeps its earlier value.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralnotor.test.Network.GetPasswordCodeModel
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.ResetPasswordModel
import com.ralnotor.test.Network.UpdatapasswordModel
import com.ralnotor.test.tip

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class SetPasswordViewModel:ViewModel() {

    /**
     * As with the other two flows, a reply equal to the held one is not emitted again, since
     * StateFlow compares values with equals.
     */
    private val _Code = MutableStateFlow<GetPasswordCodeModel?>(null)
    val code = _Code

    private val _Send = MutableStateFlow<ResetPasswordModel?>(null)
    val send = _Send

    private val _Updata = MutableStateFlow<UpdatapasswordModel?>(null)
    val updata = _Updata
    //发送重置码到邮箱
    fun GetPasswordCodeModel( username:String ){
        viewModelScope.launch (Dispatchers.IO){
            try {
                // The 10000 is passed to every RalnoTorNetwork call in these view models.
                val code = RalnoTorNetwork.GetPasswordCodeModel( 10000,username)
                _Code.emit(code)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }
    //通过返回的邮箱验证码重制密码
    fun SendPasswordCodeModel( username:String, code:String ){
        viewModelScope.launch (Dispatchers.IO){
            try {
                val login = RalnoTorNetwork.ResetPassword( 10000,username,code)
                _Send.emit(login)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }
    //登录后更新密码
    fun Updatapassword( username:String, usertoken:String, oldpwd:String, newpwd:String ){
        viewModelScope.launch (Dispatchers.IO){
            try {
                val login = RalnoTorNetwork.UpdatePassword( 10000,username,usertoken, oldpwd, newpwd)
                _Updata.emit(login)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }
    //显示修改密码的结果；一直收集，需在单独的协程里调用（stableKey 由设置页传入，未使用）
    suspend fun Soucedata(stableKey: String) {
        // A StateFlow first hands the collector its current value, so the null check skips the
        // state before any update.
        updata.collect { reply ->
            if (reply != null) tip(reply.msg)
        }
    }
}

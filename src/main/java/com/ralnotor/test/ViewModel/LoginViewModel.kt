/*
 * Logs in with a username and password through RalnoTorNetwork, making up to three attempts.
 * Progress, success and failure are exposed as separate flows. loading and isLoggedIn hold current
 * state, while loginInfo and loginError replay their last emission to late subscribers.
 */
package com.ralnotor.test.ViewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.LoginModel
import com.ralnotor.test.Network.RalnoTorNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {

    init {
        Log.d("LoginVM", "ViewModel 初始化")
    }

    /*
    ** 登录状态描述
    **/
    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn

    /*
    ** 登录加载状态描述
    **/
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    /*
    ** 登录返回信息
    **/
    private val _loginInfo = MutableSharedFlow<LoginModel>(replay = 1)
    val loginInfo: MutableSharedFlow<LoginModel> = _loginInfo

    /*
    ** 登录失败描述
    **/
    private val _loginError = MutableSharedFlow<String>(replay = 1)
    val loginError: MutableSharedFlow<String> = _loginError



    /*
    ** 使用用户名和密码进行登录
    **/

    fun Login(user: String, pass: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Logs three frames of the calling stack and the current flags to trace repeated login
            // calls.
            Log.d("重复登录排查", "调用来源：${Thread.currentThread().stackTrace.slice(3..5).joinToString("\n") { it.toString() }}")
            Log.d("重复登录排查", "触发登录：user=$user, isLoggedIn=${_isLoggedIn.value}, loading=${_loading.value}")
            _loading.value = true
            val maxRetries = 3
            var attempt = 0
            var success = false
            // The loop stops on the first success or after three failures. The waits between
            // failures are 1000 ms and then 2000 ms, and the third failure emits the error instead
            // of waiting.
            while (attempt < maxRetries && !success) {
                try {
                    val loginResult = RalnoTorNetwork.getLogin(10000, user, pass)
                    Log.d("this", "Login: $loginResult")
                    _loginInfo.emit(loginResult)
                    // isLoggedIn is only ever set to true here and nothing in this class resets
                    // it.
                    _isLoggedIn.value = true
                    success = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    attempt++
                    if (attempt < maxRetries) {
                        delay(1000L * attempt) // 递增等待
                    } else {
                        _loginError.emit("网络异常，重试${maxRetries}次失败")
                    }
                }
            }
            // Reached after a success or after the final failed attempt, so loading is cleared in
            // both cases.
            _loading.value = false
        }
    }
}

/*
 * Loads AppGgModel data on the IO dispatcher with up to three tries. A success goes to one flow,
 * and a message goes to a second flow only after the last try fails. Both flows replay their
 * latest value, so a collector that starts late still receives it.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.AppGgModel
import com.ralnotor.test.Network.RalnoTorNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class AppGgViewModel : ViewModel() {
    private val _AppGg = MutableSharedFlow<AppGgModel>(  // 添加缓冲区容量，即使UI层没有收集
        replay = 1 // 可选：保留最后一个值
    )
    private val AppGg: MutableSharedFlow<AppGgModel> = _AppGg
    /**
     * The first constructor argument is replay, so this keeps the last error message.
     */
    private val _error = MutableSharedFlow<String>(1)
    private val error: MutableSharedFlow<String> = _error


    fun getAppGg(): MutableSharedFlow<AppGgModel> = AppGg

    fun getError(): MutableSharedFlow<String> = error


     fun Login() {
        viewModelScope.launch(Dispatchers.IO) {
            val maxRetry = 3  // 最大重试次数
            // Attempts are 0, 1 and 2: the loop waits 1 s after the first failure and 2 s after
            // the second, then emits the error after the third.
            repeat(maxRetry) { attempt ->
                try {
                    val result = RalnoTorNetwork.getAppGg(10000)
                    _AppGg.emit(result)
                    // Ends the whole coroutine, so no further attempt runs after a success.
                    return@launch
                } catch (e: Exception) {
                    e.printStackTrace()
                    if (attempt == maxRetry - 1) {
                        _error.emit("公告获取失败，已重试${maxRetry}次")
                    } else {
                        delay((attempt + 1) * 1000L)  // 延迟重试
                    }
                }
            }
        }
    }
}

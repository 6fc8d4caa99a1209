/*
 * Fetches banner ads, maps each to a BannerInfo and publishes the list through a state flow,
 * trying up to three times in all. After the first and second failures the next attempt waits 1 s,
 * then 2 s. Only when the third attempt fails is a message sent to the separate error flow.
 */
package com.ralnotor.test.ViewModel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.RalnoTorNetwork
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class BannerViewModel: ViewModel() {
    private val _bannerInfoList = MutableStateFlow<List<BannerInfo>>(emptyList())
    val bannerInfoList: MutableStateFlow<List<BannerInfo>>
        get() = _bannerInfoList

    /**
     * Stays null unless every attempt fails, and a later successful fetch does not reset it.
     */
    private val _error = MutableStateFlow<String?>(null)
    val error: MutableStateFlow<String?>
        get() = _error

    fun fetchBannerData() {
        // Without a dispatcher argument this runs on the scope's default dispatcher, and the retry
        // delays suspend the coroutine rather than block the thread.
        viewModelScope.launch {
            // 初始化重试参数，设置为3次重试
            var attempt = 0
            val maxRetries = 3

            // 开始循环，直到成功或达到最大重试次数
            while (attempt < maxRetries) {
                try {
                    // 从网络获取响应数据
                    val response = RalnoTorNetwork.getBanner(10000, 1)

                    // 使用更简洁的方式转换数据
                    val bannerInfoList = response.data.map { ads ->
                        BannerInfo(
                            ads.ads_title,
                            ads.ads_src,
                            ads.ads_link
                        )
                    }
                    Log.d("message", bannerInfoList.toString())
                    // 更新UI状态
                    _bannerInfoList.emit(bannerInfoList)
                    break // 成功获取数据后跳出循环
                } catch (e: Exception) {
                    e.printStackTrace()
                    // After the third failure attempt equals maxRetries, so the error is emitted
                    // and the loop condition ends the loop without another delay.
                    attempt++ // 增加重试次数
                    if (attempt < maxRetries) {
                        // 如果未达到最大重试次数，尝试延迟后再次请求
                        delay(attempt * 1000L) // 延迟1秒、2秒
                    } else {
                        // 如果所有重试都失败，更新UI状态为错误信息
                        _error.emit("横幅获取失败，已重试${maxRetries}次")
                    }
                }
            }
        }
    }
}

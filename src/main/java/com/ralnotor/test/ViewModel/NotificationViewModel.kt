/*
 * Downloads a tagged text notice and turns it into a NotificationConfig exposed as Compose state.
 * fetchData runs both the download and the parse on the IO dispatcher. It sets loading around that
 * work and then sets either config or error.
 */
package com.ralnotor.test.ViewModel

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NotificationViewModel : ViewModel() {
    private val _config = mutableStateOf<NotificationConfig?>(null)
    val config: State<NotificationConfig?> = _config

    private val _loading = mutableStateOf(false)
    val loading: State<Boolean> = _loading

    private val _error = mutableStateOf<String?>(null)
    val error: State<String?> = _error


    fun fetchData() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _loading.value = true
                val data = fetchFromNetwork()
                val parsedConfig = parseCustomFormat(data)
                _config.value = parsedConfig
                _error.value = null
            } catch (e: Exception) {
                // A failed fetch or parse keeps the previous config and only sets error.
                _error.value = "Error: ${e.message}"
            } finally {
                _loading.value = false
            }
        }
    }

    private fun fetchFromNetwork(): String {
        // The system property ralnotor.notice.url points the notice at another server (the stand-ins).
        val url = URL(System.getProperty("ralnotor.notice.url") ?: "https://sharechain.example/notice")
        val connection = url.openConnection() as HttpURLConnection
        return try {
            // Reads the whole response body as one string, and the connection is disconnected even
            // when reading throws.
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun parseCustomFormat(raw: String): NotificationConfig {
        // Returns the trimmed text between 【tag】 and 【tag/】, or "error" when the tag is missing
        fun extract(tag: String): String {
            // The match is non-greedy and has no DOTALL flag, so the first pair wins and a value
            // spanning a line break is not found. The tag is inserted into the pattern unescaped.
            val regex = Regex("【$tag】(.*?)【$tag/】")
            return regex.find(raw)?.groupValues?.get(1)?.trim() ?: "error"
        }

        // A missing tag yields "error", so forceShow becomes false, jumpLink holds the string
        // "error" rather than null, and jxlx becomes true.
        return NotificationConfig(
            title = extract("通知标题"),
            notificationEnabled = extract("是否开启通知"),
            notificationImg = extract("公告图片").replace("我", ""),
            forceShow = extract("是否强制显示").contains("是"),
            jumpLink = extract("是否跳转链接").takeIf { it != "否" },
            imgUrl = extract("赞赏码链接"),
            jcsp = extract("教程链接"),
            jc = extract("教程信息"),
            jxlx = !extract("解析路线").contains("关"),
            jxmfj = extract("机械码封禁")

        )
    }
}

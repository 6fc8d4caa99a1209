package com.ralnotor.test.Network.upload

import android.util.Log
import androidx.compose.runtime.mutableStateMapOf
import com.ralnotor.test.error
import java.io.File
import java.io.FileNotFoundException
import java.security.MessageDigest
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MultiUploadManager {

    sealed class Status {
        object Idle : Status()
        object Uploading : Status()
        data class Success(val url: String) : Status()
        data class Error(val message: String) : Status()
    }

    internal val uploadStates = mutableStateMapOf<String, UploadState>()

    internal val uploadStateFlow = MutableStateFlow<Map<String, UploadState>>(emptyMap())

    internal data class UploadState(
        val id: String,
        var status: Status = Status.Idle,
        var url: String? = null,
        var error: String? = null,
        var job: Job? = null
    )

    private val service: ImageUploadService by lazy {
        // 添加拦截器
        val client = OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY // 打印请求和响应的完整内容
            })
            .build()

        Retrofit.Builder()
        .baseUrl(System.getProperty("ralnotor.image.url", "https://api.superbed.cn/"))
            .client(client)
        .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ImageUploadService::class.java)
    }

    private fun generateTaskId(): String = UUID.randomUUID().toString()

    fun cancelUpload(taskId: String) {
        // The job is null until launch returns, so a cancel that comes very early only removes the
        // entry.
        uploadStates[taskId]?.job?.cancel()
        uploadStates.remove(taskId)
    }

    fun uploadImage(file: File?): String {
        val taskId = generateTaskId()
        val state = UploadState(taskId)
        state.status = Status.Uploading
        uploadStates[taskId] = state

        val ownerId: Int = 0 // 您的用户ID
        val ownerToken: String = "YOUR_USER_TOKEN" // 您的用户Token

        // 实际上传逻辑
        state.job = CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            try {
                if (file == null || !file.exists()) {
                    throw FileNotFoundException("File not exist")
                }
                val requestFile = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
                // ts is in seconds and goes into both the sign and the request, so both use the
                // same value.
                val ts: Long = System.currentTimeMillis() / 1000L
                // The Unix timestamp in seconds is put before the extension, so "a.jpg" at
                // 1700000000 is sent as "a1700000000.jpg".
                val imageName = file.nameWithoutExtension + ts + file.name.removePrefix(file.nameWithoutExtension)
                val body = MultipartBody.Part.createFormData("file", imageName, requestFile)

                val sign = generateSign(ownerId, ownerToken, ts)

                val response = service.uploadImage(
                    ownerId, ts, sign, body
                )

                handleResponse(taskId, response)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    // The state is copied rather than changed in place, so the map entry is
                    // replaced and Compose sees a new value; the flow carries it to UploadViewModel.
                    uploadStates[taskId] = state.copy(
                        status = Status.Error(e.localizedMessage ?: "Unknown error"),
                        job = null
                    )
                    uploadStateFlow.value = uploadStates.toMap()
                }
                error(e.toString())
            }
        }

        // The id is returned before the upload finishes; callers follow progress through
        // uploadStates.
        return taskId
    }


    // 处理响应
    private suspend fun handleResponse(taskId: String, response: Response<UploadResponse>) {
        // If the task was cancelled first, cancelUpload has removed its entry, so a late response
        // is dropped and the task is not brought back.
        val currentState = uploadStates[taskId] ?: return
        val newState = if (response.isSuccessful) {

            // err == 1 is the host refusing the upload: it is logged and the task goes to Error
            // with the body's msg; otherwise Success, with an empty URL if the body has none.
            val resultUrl = response.body()?.url ?: ""
            if (response.body()?.err == 1) {
                response.body()?.msg?.let { error(it) }
                currentState.copy(status = Status.Error(response.body()?.msg ?: ""), error = response.body()?.msg, job = null)
            } else {
                currentState.copy(status =  Status.Success(resultUrl), url = resultUrl, job = null)
            }
        } else {
            error(response.message())
            currentState.copy(status =  Status.Error(response.message()), error = response.message(), job = null)
        }

        uploadStates[taskId] = newState
        // A snapshot is published, not the live state map, so collectors get a map that does not
        // change under them; the main-thread step below publishes it again, which StateFlow skips
        // when nothing else has changed in between.
        uploadStateFlow.value = uploadStates.toMap() // 手动触发Flow更新
        // 同时更新状态Map和Flow
        withContext(Dispatchers.Main) {
            uploadStates[taskId] = newState
            uploadStateFlow.value = uploadStates.toMap()

            // 添加日志
            Log.d("Upload", "State updated for $taskId: ${newState.status}")
        }
    }

    private fun generateSign(userId: Int, token: String, ts: Long): String {
        // The sign is the lowercase hex MD5 of "id-token-ts", always 32 characters. For id 0,
        // token "t" and ts 5, the input is "0-t-5".
        val input = "$userId-$token-$ts"
        return MessageDigest.getInstance("MD5").digest(input.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}

/*
 * Uploads a file to a server in fixed-size parts and looks up download links for stored files. The
 * upload first asks the server for an upload id and one URL per part, then reads the caller's
 * stream 5 MiB at a time and PUTs each part to its own URL, retrying failed parts. It then sends
 * the collected part numbers and ETags to finish the upload, and cancels it on the server if a
 * part fails. Every call runs on Dispatchers.IO through one shared OkHttpClient and Gson instance,
 * and reports failures as a Result rather than throwing.
 */
package com.ralnotor.test.Network.upload

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.InputStream
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class UploadManager(private val context: Context) {
    /**
     * The trailing slash is removed so that each "$baseUrl/..." path below is joined with exactly
     * one slash; the system property, when set, takes precedence over the built-in address.
     */
    private val baseUrl = System.getProperty("ralnotor.upload.url")?.removeSuffix("/") ?: "https://upload-api.example"
    /**
     * Read and write timeouts are longer than the connect timeout because a single 5 MiB part body
     * is sent within one call.
     */
    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()
    private val gson = Gson()

    suspend fun uploadFileInChunks(
        fileUri: Uri, fileName: String, fileType: String,
        inputStreamProvider: () -> InputStream, fileSize: Long,
        progressCallback: (Int) -> Unit
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // 5 MiB per chunk, rounded up to cover the whole file
            val chunkSize = 5 * 1024 * 1024L
            // Ceiling division: a 12 MiB file gives (12 + 5 - 1) / 5 = 3 chunks in MiB units, and
            // a 10 MiB file gives exactly 2; a zero-byte file gives 0.
            val totalChunks = (fileSize + chunkSize - 1) / chunkSize

            val initResult = initMultipartUpload(fileName, fileType, fileSize, totalChunks)
            if (initResult.isFailure) return@withContext Result.failure(initResult.exceptionOrNull() ?: Exception("初始化分块上传失败"))
            val (uploadId, chunkUrls) = initResult.getOrThrow()
            // The server must return exactly one URL per chunk, because chunk n is later sent to
            // chunkUrls[n - 1].
            if (chunkUrls.size.toLong() != totalChunks) return@withContext Result.failure(Exception("预签名URL数量与分块数不匹配"))

            // The stream is opened only after initialisation succeeds, so an early failure leaves
            // nothing to close.
            val inputStream = inputStreamProvider()
            // One buffer of chunk size is reused for every part to avoid allocating 5 MiB per
            // chunk.
            val buffer = ByteArray(chunkSize.toInt())
            var uploadedChunks = 0L
            var totalUploadedSize = 0L
            // Part numbers are 1-based, matching the numbering sent to the server in PartETag.
            var chunkNumber = 1
            var bytesRead: Int
            val partList = mutableListOf<PartETag>()

            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                // A stream may return fewer bytes than asked before its end, so reading goes on
                // until the chunk is full or the stream ends.
                while (bytesRead < buffer.size) bytesRead += inputStream.read(buffer, bytesRead, buffer.size - bytesRead).takeIf { it != -1 } ?: break
                // The short last chunk is trimmed so stale bytes left in the shared buffer from the
                // previous chunk are not sent. A full chunk reuses the buffer without copying.
                val chunkData = if (bytesRead < buffer.size) buffer.copyOf(bytesRead) else buffer
                // chunkNumber is 1-based, so the list index is one less.
                val chunkUrl = chunkUrls[chunkNumber - 1]

                // The call returns the ETag header on success, after up to three attempts.
                val chunkResult = uploadChunkToR2(chunkUrl, chunkData, fileType, chunkNumber)
                if (chunkResult.isFailure) {
                    // Abort the server-side multipart upload before reporting the failure
                    inputStream.close()
                    // Cancellation is best-effort: cancelMultipartUpload swallows its own errors,
                    // so the chunk failure is what gets returned.
                    cancelMultipartUpload(fileName, uploadId)
                    return@withContext Result.failure(chunkResult.exceptionOrNull() ?: Exception("分块$chunkNumber 上传失败"))
                }
                // A missing ETag is recorded as an empty string rather than failing the upload.
                val eTag = chunkResult.getOrNull() ?: ""
                // Parts are appended in upload order, so the list handed to completion is sorted
                // by part number.
                partList.add(PartETag(chunkNumber, eTag))

                uploadedChunks++
                totalUploadedSize += bytesRead
                // Progress is an integer percentage of chunks done: with 3 chunks it reports 33,
                // 66 and then 100.
                progressCallback(((uploadedChunks * 100) / totalChunks).toInt())
                chunkNumber++
            }

            inputStream.close()

            // Completion sends the upload id, the chunk count and every part number with its ETag
            // so the server can join the parts.
            val completeResult = completeMultipartUpload(fileName, uploadId, totalChunks, partList)
            if (completeResult.isFailure) return@withContext Result.failure(completeResult.exceptionOrNull() ?: Exception("合并分块失败"))

            Result.success(Unit)
        } catch (e: Exception) {
            // Any exception thrown by the stream or the request calls ends up here as a failed
            // Result.
            Result.failure(e)
        }
    }

    /**
     * Success requires both a 2xx HTTP status and a code of 200 in the JSON body; the result pairs
     * the upload id with the per-chunk URLs.
     */
    private suspend fun initMultipartUpload(fileName: String, fileType: String, fileSize: Long, totalChunks: Long): Result<Pair<String, List<String>>> = withContext(Dispatchers.IO) {
        try {
            val requestData = InitMultipartRequest(fileName, fileType, fileSize, totalChunks)
            val requestBody = gson.toJson(requestData).toRequestBody("application/json".toMediaTypeOrNull())
            val request = Request.Builder().url("$baseUrl/init-multipart").post(requestBody).build()
            val response = okHttpClient.newCall(request).execute()
            // On an HTTP error, the response body text is folded into the exception message.
            if (!response.isSuccessful) return@withContext Result.failure(Exception("初始化分块失败：${response.code} ${response.body?.string()}"))
            val responseBody = response.body?.string() ?: return@withContext Result.failure(Exception("无响应内容"))
            val initResponse = gson.fromJson(responseBody, InitMultipartResponse::class.java)
            if (initResponse.code != 200) return@withContext Result.failure(Exception(initResponse.msg))
            Result.success(Pair(initResponse.data.uploadId, initResponse.data.chunkPresignedUrls))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Sends one part as a raw PUT body with no media type, and returns the ETag response header on
     * success.
     */
    private suspend fun uploadChunkToR2(presignedUrl: String, chunkData: ByteArray, fileType: String, chunkNumber: Int): Result<String> = withContext(Dispatchers.IO) {
        try {
            val maxRetries = 3
            val delayBetweenRetries = 1500L
            // Each attempt builds a new request body from the same byte array, so a retry resends
            // the whole chunk; attempts are 1500 ms apart.
            for (retry in 0..maxRetries - 1) {
                val requestBody = chunkData.toRequestBody(null)
                val request = Request.Builder().url(presignedUrl).put(requestBody).build()
                val response = okHttpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    val eTag = response.header("ETag") ?: ""
                    response.close()
                    return@withContext Result.success(eTag)
                }
                val errMsg = response.body?.string() ?: "无错误详情"
                println("分块$chunkNumber 上传403（签名不匹配）：$errMsg")
                // After the third failed attempt, the last error body is returned in the failure.
                if (retry == maxRetries - 1) return@withContext Result.failure(Exception("分块$chunkNumber 上传失败（签名不匹配）：$errMsg，已去掉多余请求头"))
                Thread.sleep(delayBetweenRetries)
            }
            Result.failure(Exception("分块上传重试次数耗尽"))
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * Asks the server to abort the upload; the response is only closed, and any exception is
     * printed rather than passed on.
     */
    private suspend fun cancelMultipartUpload(fileName: String, uploadId: String) {
        withContext(Dispatchers.IO) {
            try {
                val requestData = mapOf("fileName" to fileName, "uploadId" to uploadId)
                val requestBody = gson.toJson(requestData).toRequestBody("application/json".toMediaTypeOrNull())
                val request = Request.Builder().url("$baseUrl/cancel-multipart").post(requestBody).build()
                okHttpClient.newCall(request).execute().close()
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    /**
     * Like init, this succeeds only when both the HTTP status and the JSON code field report
     * success.
     */
    private suspend fun completeMultipartUpload(fileName: String, uploadId: String, totalChunks: Long, parts: List<PartETag>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val requestData = CompleteMultipartRequest(fileName, uploadId, totalChunks, parts)
            val requestBody = gson.toJson(requestData).toRequestBody("application/json".toMediaTypeOrNull())
            val request = Request.Builder().url("$baseUrl/complete-multipart").post(requestBody).build()
            val response = okHttpClient.newCall(request).execute()
            // The response is closed before returning, because no body is read on this path.
            if (!response.isSuccessful) { response.close(); return@withContext Result.failure(Exception("完成分块上传失败：${response.code}")) }
            val responseBody = response.body?.string() ?: return@withContext Result.failure(Exception("无响应内容"))
            val completeResponse = gson.fromJson(responseBody, CompleteMultipartResponse::class.java)
            if (completeResponse.code != 200) return@withContext Result.failure(Exception(completeResponse.msg))
            Result.success(Unit)
        } catch (e: Exception) { Result.failure(e) }
    }

    /**
     * The name is trimmed and form-URL-encoded, so a space becomes "+", before it is placed in the
     * file_name query parameter.
     */
    suspend fun getFileDownloadUrl(fileName: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            val normalized = fileName.trim()
            val encodedName = URLEncoder.encode(normalized, "UTF-8")
            Log.d("download", "getFileDownloadUrl file_name(raw)=$fileName normalized=$normalized encoded=$encodedName")
            val request = Request.Builder().url("$baseUrl/get-download-url?file_name=$encodedName").get().build()
            val response = okHttpClient.newCall(request).execute()
            if (!response.isSuccessful) return@withContext Result.failure(Exception("获取下载链接失败：${response.code}"))
            val responseBody = response.body?.string() ?: return@withContext Result.failure(Exception("无响应内容"))
            val urlResponse = gson.fromJson(responseBody, DownloadUrlResponse::class.java)
            // The JSON code field, not the HTTP status alone, decides whether the returned link is
            // used.
            if (urlResponse.code == 200) {
                Log.d("download", "getFileDownloadUrl: 下载链接" + urlResponse.data.download_url)
                Result.success(urlResponse.data.download_url)
            } else { Result.failure(Exception("获取失败：${urlResponse.msg}")) }
        } catch (e: Exception) { Result.failure(e) }
    }
}

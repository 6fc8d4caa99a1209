/*
 * Runs one download task as a WorkManager coroutine job. doWork reads the task id from the input
 * data and loads the task through a DownloadRepository taken from the Hilt singleton component,
 * and it goes on only when the stored status is DOWNLOADING. performDownload wraps executeDownload
 * with notification updates and maps its outcome to success, retry or failure. executeDownload
 * streams the HTTP body into the task's file, using a Range request when bytes are already on
 * disk, and writes progress and speed back to the repository about once a second. When the stream
 * ends, the file is renamed to .apk or .tmp and the task moves to READY_INSTALL or PENDING_PARSE,
 * while a stop request leaves it PAUSED; the notification cleanup rereads the stored status to
 * decide what to do.
 */
package com.ralnotor.test.Network.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.ralnotor.test.MainActivity
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Constructed through Dagger assisted injection with the context and parameters WorkManager
 * supplies; the repository is not a constructor argument but is pulled from the application's
 * singleton component on first use.
 */
class DownloadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters
) : CoroutineWorker(context, params) {

    /**
     * Resolved lazily, so the application component is looked up only when doWork first touches
     * the repository.
     */
    private val entryPoint by lazy {
        EntryPointAccessors.fromApplication(
            applicationContext,
            DownloadWorkerEntryPoint::class.java
        )
    }

    /**
     * Exposes the singleton-scoped DownloadRepository to this worker; Hilt generates its
     * implementation on the singleton component.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface DownloadWorkerEntryPoint {
        fun downloadRepository(): DownloadRepository
    }

    private val repository by lazy {
        entryPoint.downloadRepository()
    }

    private val notificationManager by lazy {
        applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    companion object {
        /**
         * Input key for the task id; createInputData writes it and doWork reads it back with -1 as
         * the marker for a missing id.
         */
        const val TASK_ID = "task_id"
        const val NOTIFICATION_CHANNEL_ID = "download_channel"
        /**
         * Each task's notification id is this base plus the task id converted to Int, e.g. task 7
         * uses 1007, so concurrent tasks keep separate notifications.
         */
        const val NOTIFICATION_ID_BASE = 1000

        fun createInputData(taskId: Long): Data {
            return Data.Builder()
                .putLong(TASK_ID, taskId)
                .build()
        }
    }

    /**
     * A missing id, a missing task or any status other than DOWNLOADING ends in failure, so a task
     * paused or finished before the job ran is left untouched.
     */
    override suspend fun doWork(): Result {
        Log.d("DownloadWorker", "doWork started")
        val taskId = inputData.getLong(TASK_ID, -1)
        if (taskId == -1L) {
            Log.e("DownloadWorker", "Invalid task ID")
            return Result.failure()
        }

        Log.d("DownloadWorker", "Processing task: $taskId")

        // 获取任务
        val task = repository.getTaskById(taskId)
        if (task == null) {
            Log.e("DownloadWorker", "Task not found: $taskId")
            return Result.failure()
        }

        // 检查任务状态
        if (task.status != TaskStatus.DOWNLOADING) {
            Log.w("DownloadWorker", "Task is not in DOWNLOADING state: ${task.status}")
            return Result.failure()
        }

        // 创建普通通知渠道
        createNotificationChannel()

        // The finally block runs after success, failure, retry and thrown exceptions alike, so
        // notification cleanup follows every download attempt.
        return try {
            performDownload(task)
        } finally {
            clearNotificationIfDone(taskId)
        }
    }

    /**
     * Turns executeDownload's boolean into a WorkManager result: true means the task was stored
     * with a finished status; false means either a stop, which is reported as success so
     * WorkManager does not reschedule, or a failure already recorded by executeDownload.
     */
    private suspend fun performDownload(task: DownloadTask): Result {
        try {
            // 创建普通下载通知
            val initialStatus = if (task.downloadedBytes > 0) "继续下载..." else "开始下载..."
            showRegularNotification(task, task.progress, initialStatus)

            // 开始下载
            Log.d("DownloadWorker", "Starting download for: ${task.fileName}")
            val success = executeDownload(task)

            if (success) {
                updateRegularNotification(task, 100, "下载完成")
                Log.d("DownloadWorker", "Download completed successfully")
                return Result.success()
            } else {
                // Reread because executeDownload writes PAUSED to the repository, not to the task
                // object held here.
                val checkedTask = repository.getTaskById(task.id)
                return if (checkedTask?.status == TaskStatus.PAUSED) {
                    updateRegularNotification(checkedTask, checkedTask.progress, "暂停中")
                    Log.w("DownloadWorker", "Download paused")
                    Result.success()
                } else {
                    updateRegularNotification(task, 0, "下载失败")
                    Log.w("DownloadWorker", "Download failed")
                    Result.failure()
                }
            }

        } catch (e: Exception) {
            Log.e("DownloadWorker", "Download failed with exception", e)
            updateRegularNotification(task, 0, "下载失败: ${e.message}")

            // 重试逻辑
            return if (runAttemptCount < 3) {
                Log.d("DownloadWorker", "Retrying download, attempt: ${runAttemptCount + 1}")
                Result.retry()
            } else {
                Log.e("DownloadWorker", "Max retries reached, marking as failed")
                repository.updateTask(task.copy(status = TaskStatus.FAILED))
                Result.failure()
            }
        }
    }

    /**
     * A task that can no longer be found counts as FAILED, so its notification is removed too; the
     * id must match the one used in showRegularNotification.
     */
    private suspend fun clearNotificationIfDone(taskId: Long) {
        val task = repository.getTaskById(taskId)
        val status = task?.status ?: TaskStatus.FAILED
        if (status in listOf(TaskStatus.PENDING_PARSE, TaskStatus.READY_INSTALL, TaskStatus.FAILED)) {
            // 延迟 3 秒再清除
            delay(3000)
            notificationManager.cancel(NOTIFICATION_ID_BASE + taskId.toInt())
            Log.d("DownloadWorker", "Notification cancelled for task: $taskId")
        } else {
            // 对于其他状态（PAUSED / DOWNLOADING 等），不删除通知，保持显示
            Log.d("DownloadWorker", "Notification kept for status: $status")
        }
    }

    /**
     * Returns true only after the whole body is written and the task is stored with a final
     * status. It returns false after storing FAILED or PAUSED, and on attempts before the fourth
     * it rethrows errors so performDownload can ask for a retry.
     */
    private suspend fun executeDownload(task: DownloadTask): Boolean {
        Log.d("DownloadWorker", "Executing download for: ${task.fileName}")

        val file = File(task.filePath)
        // The file's current length is the resume offset, e.g. 4000 bytes on disk leads to the
        // header Range: bytes=4000-.
        var downloadedBytes = if (file.exists()) file.length() else 0L

        try {
            // 确保父目录和文件存在
            file.parentFile?.mkdirs()
            if (!file.exists()) {
                file.createNewFile() // 确保文件存在
            }

            // A new client is built on each run, with 30-second connect, read and write timeouts.
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()

            val requestBuilder = Request.Builder()
                .url(task.url)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36")

            if (downloadedBytes > 0) {
                requestBuilder.header("Range", "bytes=$downloadedBytes-")
            }
            // With If-Range, the server sends the whole file instead of the range when the stored
            // ETag no longer matches; the 206 check below handles either answer.
            task.etag?.let { requestBuilder.header("If-Range", it) }

            val response = client.newCall(requestBuilder.build()).execute()

            // Error bodies containing NoSuchKey are reported by that word, other errors by status
            // code, e.g. HTTP 404; the reason is stored on the task before false is returned.
            if (!response.isSuccessful) {
                val body = try { response.body?.string() } catch (e: Exception) { null }
                val errorMsg = if (body?.contains("NoSuchKey", ignoreCase = true) == true)
                    "NoSuchKey" else "HTTP ${response.code}"
                Log.e("DownloadWorker", "下载请求失败: $errorMsg")
                repository.updateTask(task.copy(
                    status = TaskStatus.FAILED,
                    speed = 0f,
                    failureReason = errorMsg
                ))
                return false
            }

            val responseBody = response.body ?: run {
                Log.e("DownloadWorker", "响应体为空")
                repository.updateTask(task.copy(
                    status = TaskStatus.FAILED,
                    speed = 0f,
                    failureReason = "响应体为空"
                ))
                return false
            }

            // Only a 206 carries the rest of the file; any other success is the whole file from byte 0.
            if (response.code != 206) downloadedBytes = 0L

            // 初始化ETag和文件总大小
            var updatedTask = task.copy(etag = response.header("ETag"))
            // contentLength is -1 when the server omits it. Example: 4000 bytes on disk plus a 206
            // of 6000 bytes gives 10000, and a 200 of 10000 bytes gives 10000. With no length the
            // stored total is used, else -1 marks the size unknown.
            val contentLength = responseBody.contentLength()
            val totalBytes = when {
                downloadedBytes > 0 && contentLength > 0 -> downloadedBytes + contentLength
                contentLength > 0 -> contentLength
                task.totalBytes > 0 -> task.totalBytes
                else -> -1L
            }
            updatedTask = updatedTask.copy(totalBytes = totalBytes)

            // 下载缓冲区、输出流与速度统计器
            val buffer = ByteArray(32 * 1024)
            // Appends only when resuming; after a full response the offset is 0, so the file is
            // truncated and the old partial bytes are overwritten.
            val outputStream = BufferedOutputStream(FileOutputStream(file, downloadedBytes > 0))
            val speedCalculator = AccurateSpeedCalculator()

            // 输入流与输出流用完自动关闭，出错时也关闭
            outputStream.use { responseBody.byteStream().use { inputStream ->
                var bytesRead: Int
                // isStopped is checked after each read of up to 32 KiB, so a stop request ends the
                // loop within one buffer, and use still closes both streams.
                while (inputStream.read(buffer).also { bytesRead = it } != -1 && !isStopped) {
                    outputStream.write(buffer, 0, bytesRead)
                    downloadedBytes += bytesRead
                    speedCalculator.addBytes(bytesRead)

                    // 更新速度和进度UI
                    if (speedCalculator.shouldUpdate()) {
                        val currentSpeed = speedCalculator.calculateSpeed()

                        // Example: 2500 of 10000 bytes gives 25; coerceIn keeps the value at 100
                        // or below when the server states a length that is too small.
                        val progress = if (totalBytes > 0) {
                            (downloadedBytes.toFloat() / totalBytes * 100).toInt().coerceIn(0, 100)
                        } else {
                            // 当文件大小未知时，使用不确定进度
                            0
                        }

                        // Speed is stored in KiB per second, e.g. 2,048,000 bytes per second
                        // becomes 2000.0.
                        val updatedTaskWithProgress = updatedTask.copy(
                            progress = progress,
                            speed = (currentSpeed / 1024.0).toFloat(),
                            downloadedBytes = downloadedBytes,
                        )

                        repository.updateTask(updatedTaskWithProgress)
                        updateRegularNotification(updatedTaskWithProgress, progress, "下载中...")
                        // Carried forward, so the final status copy keeps the latest progress,
                        // byte count and ETag.
                        updatedTask = updatedTaskWithProgress
                    }
                }
            } }

            // A stop records PAUSED with the bytes reached at the last once-a-second update; the
            // file keeps everything written, and the next run's file length picks that up.
            if (isStopped) {
                repository.updateTask(updatedTask.copy(status = TaskStatus.PAUSED, speed = 0f))
                return false
            }
            Log.d("isapk", "executeDownload: ${task.filePath}")

            // --- 根据 Content-Type / Content-Disposition 及文件名判定类型 ---
            val contentType = response.header("Content-Type") ?: ""
            val contentDisposition = response.header("Content-Disposition") ?: ""
            // A match in any one of the file name, Content-Type or Content-Disposition is enough
            // to treat the file as an APK; anything else becomes a .tmp file waiting to be parsed.
            val looksLikeApk = task.fileName.endsWith(".apk", true) ||
                    contentType.contains("vnd.android.package-archive", true) ||
                    contentDisposition.contains(".apk", true)
            if (!looksLikeApk) {
                // 视为压缩包 / 其他，统一使用 .tmp 待解压逻辑
                val tmpPath = ensureTempExtension(task.filePath)
                updatedTask = updatedTask.copy(
                    filePath = tmpPath,
                    status = TaskStatus.PENDING_PARSE,
                    progress = 100,
                    speed = 0f,
                    fileType = "UNKNOWN"
                )
            } else {
                // 足够像 APK 则直接重命名为 .apk
                val apkPath = renameToApk(task.filePath)
                updatedTask = updatedTask.copy(
                    filePath = apkPath,
                    status = TaskStatus.READY_INSTALL,
                    progress = 100,
                    speed = 0f,
                    parsedApkPath = apkPath,
                    fileType = "APK"
                )
            }
            // This single write sets the final path, status and 100% progress that performDownload
            // and clearNotificationIfDone later read.
            repository.updateTask(updatedTask)
            return true

        } catch (e: Exception) {
            Log.e("DownloadWorker", "下载错误: ${e.message}", e)
            // Cancellation is no failure, and an error before the last attempt goes on to performDownload to be retried.
            if (e is CancellationException || runAttemptCount < 3) throw e
            // On the fourth or a later attempt, the reason is stored and false is returned, so
            // performDownload reports a failure without scheduling another retry.
            repository.updateTask(task.copy(
                status = TaskStatus.FAILED,
                speed = 0f,
                failureReason = e.message ?: "未知错误"
            ))
            return false
        }
    }

    // 使用更精确的速度计算器
    private class AccurateSpeedCalculator {
        /**
         * Measures throughput over windows of about one second: addBytes accumulates bytes,
         * shouldUpdate reports when a second has passed, and calculateSpeed closes the window and
         * returns the mean of the last 10 window speeds.
         */
        private var lastUpdateTime = System.currentTimeMillis()
        private var bytesSinceLastUpdate = 0L
        private val updateIntervalMs = 1000L // 每1000ms更新一次速度
        private val speedWindow = CircularBuffer(10) // 保留最近10个速度样本

        fun addBytes(bytes: Int) {
            bytesSinceLastUpdate += bytes
        }

        fun shouldUpdate(): Boolean {
            val now = System.currentTimeMillis()
            return now - lastUpdateTime >= updateIntervalMs
        }

        fun calculateSpeed(): Float {
            val now = System.currentTimeMillis()
            val elapsedTime = now - lastUpdateTime
            if (elapsedTime <= 0) {
                // 防止除零
                lastUpdateTime = now
                bytesSinceLastUpdate = 0
                return 0f
            }
            // Bytes per second for the window, e.g. 1,500,000 bytes over 1500 ms gives 1,000,000.
            val instantSpeed = (bytesSinceLastUpdate * 1000f / elapsedTime)
            speedWindow.add(instantSpeed)
            val avg = speedWindow.average()
            lastUpdateTime = now
            bytesSinceLastUpdate = 0
            return avg
        }
    }

    // 速度平滑缓冲区
    private class CircularBuffer(size: Int) {
        /**
         * Fixed-size ring of samples: index is the next slot to overwrite, and count grows until
         * the ring is full.
         */
        private val buffer = FloatArray(size)
        private var index = 0
        private var count = 0

        fun add(value: Float) {
            buffer[index] = value
            index = (index + 1) % buffer.size
            if (count < buffer.size) count++
        }

        fun average(): Float {
            if (count == 0) return 0f
            // Summing the whole array works before the ring fills because unused slots are still
            // 0f, e.g. samples 100, 200 and 300 give 600 / 3 = 200.
            return buffer.sum() / count
        }
    }

    /**
     * Builds lookup spellings of a name, e.g. "My App.zip" yields "My App.zip", "My App",
     * "My_App.zip", "my app.zip", "my app" and "my_app.zip", with duplicates removed and the
     * original first.
     */
    private fun generateNameVariants(fileName: String): List<String> {
        val variants = mutableListOf(fileName)
        if (fileName.lowercase().endsWith(".zip")) variants += fileName.dropLast(4)
        if (fileName.lowercase().endsWith(".tmp")) variants += fileName.dropLast(4)
        if (fileName.contains(' ')) variants += fileName.replace(' ', '_')
        variants += fileName.lowercase()
        variants += variants.map { it.lowercase() }.distinct()
        return variants.distinct()
    }

    /**
     * Replaces a trailing .zip with .tmp, or else appends .tmp, e.g. /d/a.zip becomes /d/a.tmp;
     * when the source file does not exist, only the target path is returned.
     */
    private fun ensureTempExtension(path: String): String {
        val orig = File(path)
        val base = if (path.endsWith(".zip", true)) path.dropLast(4) else path
        val tmpPath = "$base.tmp"
        val tmpFile = File(tmpPath)
        return if (orig.exists()) safeRenameOrCopy(orig, tmpFile) else tmpPath
    }

    /**
     * Strips a trailing .tmp and makes sure the name ends in .apk, e.g. /d/a.tmp becomes /d/a.apk,
     * while /d/a.apk stays in place because both paths match in safeRenameOrCopy.
     */
    private fun renameToApk(path: String): String {
        val orig = File(path)
        val base = if (path.endsWith(".tmp", true)) path.dropLast(4) else path
        val apkPath = if (base.endsWith(".apk", true)) base else "$base.apk"
        val apkFile = File(apkPath)
        return safeRenameOrCopy(orig, apkFile)
    }

    /**
     * Returns the destination's absolute path in every branch. Renaming is tried only when the
     * destination does not exist; otherwise, or when the rename fails, the source is copied over
     * the destination, truncating it, and then deleted.
     */
    private fun safeRenameOrCopy(src: File, dst: File): String {
        if (src.absolutePath == dst.absolutePath) return dst.absolutePath
        if (!src.exists()) return dst.absolutePath
        dst.parentFile?.mkdirs()
        if (!dst.exists() && src.renameTo(dst)) return dst.absolutePath
        // 重命名失败时复制内容后删除源文件
        src.inputStream().use { input ->
            dst.outputStream().use { output -> input.copyTo(output) }
        }
        src.delete()
        return dst.absolutePath
    }

    /**
     * Returns false without renaming when the file is missing, is not a regular file, has no .zip
     * suffix, or when the name without the suffix is already taken.
     */
    fun renameFileRemoveZipSuffix(filePath: String): Boolean {
        val file = File(filePath)
        if (!file.exists() || !file.isFile) return false
        val parent = file.parentFile ?: return false
        val name = file.name
        val newName = if (name.endsWith(".zip", true)) name.substring(0, name.length - 4) else return false
        val newFile = File(parent, newName)
        if (newFile.exists()) return false
        return file.renameTo(newFile)
    }

    // 去除后缀zip
    fun removeZipSuffix(str: String): String {
        return if (str.endsWith(".zip", true)) str.substring(0, str.length - 4) else str
    }

    // 通过二进制判断 apk
    fun isApkFileByBinary(filePath: String): Boolean {
        // Only the first read of up to 1024 bytes is decoded, so the result is true only if the
        // data starts with the ZIP signature PK and the text AndroidManifest.xml appears within
        // that first chunk.
        val file = File(filePath)
        if (!file.exists() || !file.isFile || !file.canRead()) return false
        return FileInputStream(file).use { input ->
            val buffer = ByteArray(1024)
            val bytesRead = input.read(buffer)
            if (bytesRead > 0) {
                val content = String(buffer, 0, bytesRead, Charsets.UTF_8)
                content.startsWith("PK") && content.contains("AndroidManifest.xml")
            } else {
                false
            }
        }
    }

    private fun showRegularNotification(
        task: DownloadTask,
        progress: Int,
        status: String
    ) {
        val notification = buildNotification(task, progress, status)
        notificationManager.notify(NOTIFICATION_ID_BASE + task.id.toInt(), notification)
        Log.d("DownloadWorker", "Notification shown: $progress% - $status")
    }

    /**
     * Same as showRegularNotification but catches exceptions, so a notification problem cannot
     * turn a finished download into a failure or a retry.
     */
    private fun updateRegularNotification(
        task: DownloadTask,
        progress: Int,
        status: String
    ) {
        try {
            val notification = buildNotification(task, progress, status)
            notificationManager.notify(NOTIFICATION_ID_BASE + task.id.toInt(), notification)
        } catch (e: Exception) {
            Log.e("DownloadWorker", "Failed to update notification", e)
        }
    }

    private fun buildNotification(
        task: DownloadTask,
        progress: Int,
        status: String
    ): Notification {
        // 创建返回应用的Intent
        val intent = Intent(applicationContext, MainActivity::class.java).apply {
            // NEW_TASK with CLEAR_TOP brings an existing MainActivity forward. The task id is used
            // as the PendingIntent request code below, so FLAG_UPDATE_CURRENT replaces only this
            // task's intent.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // 根据SDK版本设置PendingIntent标志
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            task.id.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                PendingIntent.FLAG_MUTABLE else 0
        )

        // setProgress shows an indeterminate bar while progress is 0, which covers both the start
        // and an unknown total. The notification can be swiped away once the task passed in is no
        // longer DOWNLOADING.
        return NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
            .setContentTitle("下载: ${task.fileName}")
            .setContentText("$status - $progress%")
            .setSmallIcon(getNotificationIcon())
            .setProgress(100, progress, progress == 0)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(task.status == TaskStatus.DOWNLOADING)
            .setOnlyAlertOnce(true)
            .setAutoCancel(false)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent)
            .build()
    }

    /**
     * Called on every run; for a channel that already exists, the system keeps the importance,
     * sound and vibration set at first creation.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            "下载通知",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "显示下载进度"
            setShowBadge(true)
            lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            setSound(null, null)
            enableVibration(false)
            enableLights(false) // 禁用呼吸灯
        }
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Uses the stock system download icon, so no app drawable is needed.
     */
    private fun getNotificationIcon(): Int {
        return android.R.drawable.stat_sys_download
    }
}

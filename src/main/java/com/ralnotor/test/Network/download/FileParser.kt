/*
 * Processes a downloaded archive by first scanning its entries for an .apk name. An archive with
 * no APK is renamed from .tmp to .zip and recorded as type "PC". An archive with an APK is
 * extracted into a sibling unzipped_<taskId> directory while progress is written to the
 * repository, and the task then records the APK path. parseZipFile is the only entry point, and it
 * runs the steps in order: validate, create the directory, scan, branch, wait, then delete the
 * original in the background. Per-task state lives only in the repository under task.id.
 */
package com.ralnotor.test.Network.download

import android.content.Context
import android.util.Log
import com.ralnotor.test.dao.DownloadTask
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

// 单例，需保持无状态、线程安全，小心创建成员变量
@Singleton
class FileParser @Inject constructor(
    private val context: Context,
    private val repository: DownloadRepository
) {

    private val parseScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // 匹配以.apk结尾的文件名（忽略大小写）
    private val apkFileRegex = Regex(".*\\.apk$", RegexOption.IGNORE_CASE)

    // 配置参数集中管理
    companion object {
        // Read chunk size in extractSingleFile; each chunk read is reported once to the progress
        // callback.
        private const val BUFFER_SIZE = 32 * 1024 // 32KB缓冲区
        private const val PROGRESS_UPDATE_THRESHOLD_BYTES = 1024 * 1024 // 1MB更新阈值
        // Limits containsApk; a scan that runs past it counts as "no APK", so the archive takes
        // the non-APK path.
        private const val APK_CHECK_TIMEOUT_MS = 5000L // APK检查超时时间
        // The comparison is strictly greater, so an APK of exactly 1,048,576 bytes is rejected.
        private const val MIN_APK_SIZE_BYTES = 1024 * 1024 // 有效APK须大于1MB
    }

    suspend fun parseZipFile(task: DownloadTask) {
        val zipFile = File(task.filePath)
        val originalFilePath = zipFile.absolutePath

        // A missing or empty file is already marked parse-failed inside the check, and no output
        // directory is created.
        if (!validateFileBeforeParse(zipFile, task)) return
        val outputDir = createOutputDirectory(zipFile, task.id)

        try {
            // containsApk also returns false after a timeout or read error, so such archives are
            // handled as non-APK files.
            if (!containsApk(zipFile)) {
                handleNonApkFile(task, zipFile)
            } else {
                handleApkFile(task, zipFile, outputDir)
            }
        } catch (e: Exception) {
            // Covers exceptions from both branches, including the illegal-entry IOException from
            // extraction. The task goes back to pending parse, the output directory is removed,
            // and returning here skips the deletion below, so the archive is kept.
            handleParseError(task, outputDir, e) // 确保所有资源释放
            return
        }

        // 稍作等待后，确认APK存在再删除原ZIP
        delay(1000)
        // This also runs after the non-APK branch. There outputDir normally holds no APK, so the
        // ZIP is kept; so is it when the APK is 1 MB or less and the task was marked failed.
        val apkFile = findApkFile(outputDir)
        // In the APK branch, handlePostExtraction has already scheduled this deletion;
        // cleanupOriginalFileAsync returns early once the file is gone.
        if (apkFile?.exists() == true && apkFile.length() > MIN_APK_SIZE_BYTES) {
            cleanupOriginalFileAsync(zipFile)
            Log.d("SAFE_DELETE", "流已关闭，安全删除ZIP：$originalFilePath")
        } else {
            Log.w("SAFE_DELETE", "APK不存在，放弃删除ZIP")
        }
    }

    private suspend fun validateFileBeforeParse(zipFile: File, task: DownloadTask): Boolean {
        if (!zipFile.exists()) {
            Log.w("FileParser", "File not found: ${zipFile.absolutePath}")
            repository.markTaskAsParseFailed(task.id)
            return false
        }

        // File.length() also returns 0 for a missing file, so the existence check must come first
        // to log the right reason.
        if (zipFile.length() == 0L) {
            Log.w("FileParser", "Empty file: ${zipFile.absolutePath}")
            repository.markTaskAsParseFailed(task.id)
            return false
        }
        return true
    }

    private fun createOutputDirectory(zipFile: File, taskId: Long): File {
        // The name depends only on the task id, so parsing the same task again reuses the
        // directory and overwrites files of the same name.
        return File(zipFile.parent, "unzipped_$taskId").apply {
            if (!exists()) mkdirs()
        }
    }

    private suspend fun handleNonApkFile(task: DownloadTask, zipFile: File) {
        // Nothing is extracted on this path, so progress jumps straight to 100.
        repository.updateParseProgress(task.id, 100)
        // 默认用原文件
        var actualFile: File = zipFile
        val fileName = zipFile.name
        // 判断后缀是否为.tmp，优先重命名为.zip
        if (fileName.endsWith(".tmp", ignoreCase = true)) {
            // For example, "game.tmp" becomes "game.zip" in the same directory.
            val outputFile = File(zipFile.parentFile, fileName.dropLast(4) + ".zip") // dropLast(4) = 去掉".tmp"
            try {
                if (!outputFile.exists()) {
                    // 先直接尝试重命名
                    val renamed = zipFile.renameTo(outputFile)
                    if (renamed) {
                        actualFile = outputFile
                    } else {
                        // 重命名失败，直接复制文件内容
                        FileInputStream(zipFile).use { input ->
                            FileOutputStream(outputFile).use { output ->
                                input.copyTo(output)
                            }
                        }
                        // 删除原.tmp文件
                        zipFile.delete()
                        actualFile = outputFile
                    }
                } else {
                    // 已有同名.zip文件，尝试覆盖
                    FileInputStream(zipFile).use { input ->
                        FileOutputStream(outputFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                    // FileOutputStream truncated the existing .zip, so it now holds the .tmp
                    // contents.
                    zipFile.delete()
                    actualFile = outputFile
                }
            } catch (e: Exception) {
                // 出现异常则使用原文件
            }
        }
        // Stores the renamed path, or the original path if renaming or copying threw.
        repository.updateAfterParseComplete(task.id, "pc", actualFile.absolutePath)
        repository.updateFileType(task.id, "PC")
        Log.i("FileParser", "PC file processed: ${task.fileName}")
    }

    private suspend fun handleApkFile(task: DownloadTask, zipFile: File, outputDir: File) {
        // Resets progress before extraction starts reporting increments.
        repository.updateParseProgress(task.id, 0)
        extractZipContents(zipFile, outputDir, task.id) // 使用流安全解压
        // 增加文件系统缓冲延迟
        delay(300)
        // The original archive is passed along so that it is deleted only once a qualifying APK is
        // found.
        handlePostExtraction(task, outputDir, zipFile) // 传递原始zip文件用于删除
    }

    // 解压ZIP并上报进度，结束时关闭流
    private suspend fun extractZipContents(zipFile: File, outputDir: File, taskId: Long) {
        // This is the compressed size, while processedBytes counts uncompressed bytes written, so
        // the ratio can pass 100; calculateProgress caps it.
        val totalBytes = zipFile.length()
        var processedBytes = 0L
        // Starting at -1 means the first multiple of 5, even 0, differs and gets reported.
        var lastReportedPercent = -1
        // 异步回调协程作用域
        val callbackScope = CoroutineScope(Dispatchers.IO)

        // 声明流变量，便于在finally中关闭
        var zis: ZipInputStream? = null
        try {
            // 初始化流（绑定到zipFile）
            zis = ZipInputStream(FileInputStream(zipFile).buffered())
            // 遍历条目
            generateSequence { zis.nextEntry }.forEach { entry ->
                if (!entry.isDirectory) {
                    // The callback runs synchronously on this coroutine for each buffer, so the
                    // plain local counters are updated in sequence.
                    extractSingleFile(zis, entry, outputDir) { bytesRead ->
                        processedBytes += bytesRead
                        val currentPercent = calculateProgress(processedBytes, totalBytes)
                        if (currentPercent != lastReportedPercent) {
                            // Only multiples of 5 are sent. With totalBytes 10 MB, 2.5 MB
                            // processed gives 25 and is sent; 2.6 MB gives 26 and is skipped, and
                            // lastReportedPercent stays 25.
                            if (currentPercent % 5 == 0 || currentPercent == 100) {
                                callbackScope.launch {
                                    repository.updateParseProgress(taskId, currentPercent)
                                }
                                lastReportedPercent = currentPercent
                            }
                        }
                    }
                }
            }
            // Reported after every entry is written and the launched writes have landed, so the task
            // always ends at 100 even if the last multiple of 5 was never crossed.
            callbackScope.coroutineContext.job.children.forEach { it.join() }
            repository.updateParseProgress(taskId, 100)
        } finally {
            // 文件关闭优化
            try {
                // Closing the ZipInputStream also closes the wrapped FileInputStream, on both
                // success and failure.
                zis?.close()
                Log.d("STREAM_CLOSE", "ZipInputStream已正常关闭")
            } catch (e: IOException) {
                // 过滤无效日志
                if (e.message?.contains("EIO") == true) {
                    Log.d("STREAM_CLOSE", "流关闭时文件已删除，忽略错误")
                } else {
                    Log.e("STREAM_CLOSE", "流关闭异常", e)
                }
            }
            // On success every launched write has already been joined; after an exception, writes
            // still pending are cancelled.
            callbackScope.cancel() // 释放回调协程资源
        }
    }

    private fun extractSingleFile(
        zis: ZipInputStream,
        entry: ZipEntry,
        outputDir: File,
        onBytesExtracted: (Int) -> Unit
    ) {
//        已用 use 自动流关闭
        val entryFile = File(outputDir, entry.name)
        // 防止条目名越出解压目录
        if (!entryFile.canonicalPath.startsWith(outputDir.canonicalPath + File.separator)) {
            // For example, an entry named "../x" resolves outside outputDir. The exception
            // propagates to parseZipFile's catch.
            throw IOException("Illegal zip entry: ${entry.name}")
        }
        // Directory entries are skipped by the caller, so parent folders for nested names are
        // created here.
        entryFile.parentFile?.mkdirs()

        FileOutputStream(entryFile).use { output ->
            val buffer = ByteArray(BUFFER_SIZE)
            var bytesRead: Int

            // ZipInputStream.read returns -1 at the end of the current entry, which ends the loop.
            while (zis.read(buffer).also { bytesRead = it } > 0) {
                output.write(buffer, 0, bytesRead)
                onBytesExtracted(bytesRead)
            }
        }
    }

    private fun calculateProgress(processed: Long, total: Long): Int {
        // For example, 3 of 12 bytes gives 0.25 × 100 = 25; a zero total yields 0 instead of
        // dividing by zero.
        return if (total > 0) ((processed.toFloat() / total) * 100).toInt().coerceIn(0, 100) else 0
    }

    private suspend fun handlePostExtraction(task: DownloadTask, outputDir: File, originalZip: File) {
        // Only the first .apk found in walk order is checked. If that one is 1 MB or smaller, the
        // task fails even when another APK exists.
        val apkFile = findApkFile(outputDir)
            ?.takeIf { it.exists() && it.length() > MIN_APK_SIZE_BYTES && it.extension.equals("apk", true) }

        if (apkFile == null) {
            Log.e("APK_CHECK", "APK无效或不存在")
            repository.markTaskAsParseFailed(task.id)
            return
        }

        // The APK's absolute path is stored in both path arguments.
        repository.updateAfterParseComplete(task.id, apkFile.absolutePath, apkFile.absolutePath)
        repository.updateFileType(task.id, "APK")
        Log.d("APK_READY", "APK已准备安装，路径：${apkFile.absolutePath}")

        // APK存在且原文件为ZIP（或下载时存成的 .tmp）时才删除原文件
        if (apkFile.exists() && originalZip.extension.lowercase() in listOf("zip", "tmp")) {
            Log.d("DELETE_SAFE", "APK存在，开始删除ZIP：${originalZip.absolutePath}")
            cleanupOriginalFileAsync(originalZip)
        } else {
            Log.w("DELETE_SAFE", "APK已消失或删除对象不是ZIP，终止删除")
        }
    }


    private fun isValidApkFile(apkFile: File): Boolean {
        if (!apkFile.exists() || apkFile.length() == 0L) return false
        // 通过文件头魔数验证
        return try {
            FileInputStream(apkFile).use { fis ->
                val buffer = ByteArray(2)
                fis.read(buffer)
                buffer[0].toInt() == 0x50 && buffer[1].toInt() == 0x4B // "PK"开头
            }
        } catch (e: Exception) {
            Log.e("FileParser", "APK validation failed", e)
            false
        }
    }

    /**
     * maxDepth counts outputDir itself as depth 0, so files up to three directory levels below it
     * are searched.
     */
    private fun findApkFile(directory: File): File? {
        return directory.walk().maxDepth(3).filter { it.isFile }
            .find { it.extension.equals("apk", true) }
    }

    private suspend fun containsApk(zipFile: File): Boolean {
        return try {
            withTimeout(APK_CHECK_TIMEOUT_MS) { // 添加超时控制
                // Reads only entry headers in sequence and extracts nothing; use closes the stream
                // on every exit.
                ZipInputStream(zipFile.inputStream().buffered()).use { zis -> // 使用ZipInputStream
                    generateSequence { zis.nextEntry }.any {
                        // Reading entries blocks and does not suspend, so the timeout is only
                        // noticed here, between entries.
                        ensureActive() // 超时后停止扫描
                        // matches tests the whole entry name, so "lib/app.APK" matches but
                        // "app.apk.bak" does not.
                        !it.isDirectory && apkFileRegex.matches(it.name)
                    }
                }
            }
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException must be caught before the general Exception clause,
            // which would otherwise take it.
            Log.w("FileParser", "APK check timeout")
            false
        } catch (e: Exception) {
            Log.e("FileParser", "APK check failed", e)
            false
        }
    }

    // 删除目录及其全部内容
    fun deleteDirectoryWithContents(path: String): Boolean {
        val dir = File(path)
        // A directory that is already absent counts as a successful deletion.
        if (!dir.exists()) return true
        return try {
            // deleteRecursively returns false if any file or folder could not be removed.
            dir.deleteRecursively()
        } catch (e: Exception) {
            Log.e("FileParser", "Failed to delete directory: $path", e)
            false
        }
    }

    private fun cleanupOriginalFileAsync(originalFile: File) {
        // The scope is new for each call, and the caller returns at once without waiting for the
        // deletion.
        CoroutineScope(Dispatchers.IO).launch {
            val path = originalFile.absolutePath
            val isZip = path.endsWith(".zip", ignoreCase = true) || path.endsWith(".tmp", ignoreCase = true)
            // isApk is only used in the log output.
            val isApk = path.endsWith(".apk", ignoreCase = true)

            Log.d("DELETE_DEBUG", "=== 开始删除原始文件 ===")
            Log.d("DELETE_DEBUG", "删除路径：$path")
            Log.d("DELETE_DEBUG", "是否为ZIP：$isZip，是否为APK：$isApk")
            Log.d("DELETE_DEBUG", "文件是否存在：${originalFile.exists()}")

            try {
                if (!originalFile.exists()) {
                    Log.d("DELETE_DEBUG", "ZIP文件已不存在，无需删除")
                    return@launch
                }

                // Refuses to delete anything whose path does not end in .zip or .tmp.
                if (!isZip) {
                    Log.e("DELETE_DEBUG", "⚠️  发现要删除的不是ZIP，终止删除！")
                    return@launch
                }

                val res = originalFile.delete()
                Log.d("DELETE_DEBUG", "ZIP删除结果：${if (res) "成功" else "失败"}")

            } catch (e: Exception) {
                Log.e("DELETE_DEBUG", "删除ZIP时异常", e)
            } finally {
                Log.d("DELETE_DEBUG", "=== 删除操作结束 ===")
            }
        }
    }

    private suspend fun handleParseError(task: DownloadTask, outputDir: File, error: Exception) {
        Log.e("FileParser", "Parse failed for: ${task.fileName}", error)
        // The task is set back to pending parse rather than failed.
        repository.markAsPendingParse(task.id)
        // 协程化IO操作
        withContext(Dispatchers.IO) { outputDir.takeIf { it.exists() }?.deleteRecursively() }
    }

    private fun cleanupTempDirectory(outputDir: File) {
        if (outputDir.listFiles()?.isEmpty() == true) outputDir.delete()
    }
}

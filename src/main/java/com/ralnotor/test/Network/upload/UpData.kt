/*
 * Runs a chunked file upload from a Compose screen and shows its progress in a modal dialog. A
 * keyed effect first reads the file's size through the content resolver, then passes the URI,
 * names, stream provider and size to UploadManager.uploadFileInChunks, whose callback writes the
 * progress state. The outcome goes to the caller through onUploadComplete. The effect and the
 * dialog share three remembered state values, so each write from the upload recomposes the dialog.
 */
package com.ralnotor.test.Network.upload

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.io.InputStream

@Composable
fun FileUploader(
    fileUri: Uri,
    fileName: String,
    fileType: String,
    inputStreamProvider: () -> InputStream,  // 输入流提供者
    onUploadComplete: (Boolean, String) -> Unit
) {
    // Starts true so the dialog shows from the first composition, before the effect has run.
    var isUploading by remember { mutableStateOf(true) }
    var uploadProgress by remember { mutableStateOf(0) }
    var errorMsg by remember { mutableStateOf("") }
    val context = LocalContext.current
    // remember keeps one UploadManager across recompositions of this call.
    val uploadManager = remember { UploadManager(context) }
    
    // Keyed on fileUri, so a new URI restarts the upload, also after an earlier run has finished,
    // while recomposition with the same URI does not.
    LaunchedEffect(fileUri) {
        // 启动异步上传任务
        isUploading = true
        // 获取文件大小
        val fileSize = try {
            val descriptor = context.contentResolver.openFileDescriptor(fileUri, "r")
            // use closes the descriptor after reading its size; a null descriptor or any exception
            // yields 0.
            descriptor?.use { it.statSize } ?: 0L
        } catch (e: Exception) {
            0L
        }
        // Less than or equal to zero also covers a statSize of -1, which ParcelFileDescriptor
        // reports when the size is unknown.
        if (fileSize <= 0) {
            errorMsg = "文件大小异常"
            onUploadComplete(false, errorMsg)
            isUploading = false
            // Returns early, so no chunked upload starts for a file of unknown or zero size.
            return@LaunchedEffect
        }
        
        val result = uploadManager.uploadFileInChunks(
            fileUri = fileUri,
            fileName = fileName,
            fileType = fileType,
            inputStreamProvider = inputStreamProvider,  // 传递输入流提供者
            fileSize = fileSize,
            progressCallback = { progress ->
                uploadProgress = progress
            }
        )
        
        // 处理上传结果
        val msg = if (result.isSuccess) {
            "文件上传成功！"
        } else {
            // Falls back to the fixed text when the failure has no exception or its message is
            // null.
            result.exceptionOrNull()?.message ?: "上传失败，请重试"
        }
        onUploadComplete(result.isSuccess, msg)
        isUploading = false
    }
    
    // 上传中对话框
    if (isUploading || uploadProgress > 0) {
        // The dialog stays up after the upload ends while uploadProgress is above zero, so the
        // user closes it with the enabled button, which resets the progress.
        AlertDialog(
            onDismissRequest = { /* 上传中禁止关闭 */ },
            confirmButton = {
                TextButton(onClick = { isUploading = false; uploadProgress = 0 }, enabled = !isUploading) {
                    Text(if (isUploading) "上传中..." else "确定")
                }
            },
            title = { Text("文件上传") },
            text = {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Progress is treated as a percentage from 0 to 100; for example, 45 becomes
                    // 0.45 of a full circle.
                    CircularProgressIndicator(progress = uploadProgress.toFloat() / 100f)
                    Text("当前进度：$uploadProgress%", modifier = Modifier.padding(top = 8.dp))
                    if (errorMsg.isNotEmpty()) {
                        // errorMsg is set only by the size check above.
                        Text(errorMsg, color = Color.Red)
                    }
                }
            }
        )
    }
}

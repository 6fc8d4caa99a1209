/*
 * Renders one download task as a card, picking the status text, progress bar and buttons from the
 * task's TaskStatus. Each card goes through DownloadTaskCardFrame. It draws the file name, an
 * optional progress bar, and a row with the status text on the left and the caller's buttons on
 * the right. ProjectItem, PendingTaskCard, failedTaskCard and ReadyInstallCard each cover a group
 * of statuses and wire view model calls to their buttons. ReadyInstallCard can hand the downloaded
 * file to the system installer through installApk, and EmptyStateView is a centred hint for when
 * there are no tasks.
 */
package com.ralnotor.test.ui.MainPage

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.ralnotor.test.Network.download.DownloadViewModel
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus
import com.ralnotor.test.error
import java.io.File

// 没有任务时的提示
@Composable
internal fun EmptyStateView() {
    Text(
        text = "暂无下载任务",
        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.outline
    )
}

// 下载卡片的外框：文件名、状态文字、进度与操作按钮
@Composable
private fun DownloadTaskCardFrame(
    task: DownloadTask,
    statusText: String,
    progress: Float?,
    actions: @Composable () -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = task.fileName,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold)
            )
            // A null progress leaves the bar out entirely, so waiting, failed and ready cards show
            // no bar. The value is a fraction in 0..1, not a percent.
            progress?.let {
                LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp))
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End) {
                // weight(1f) gives the status text all the width the buttons leave over, so the
                // buttons stay at the right edge.
                Text(text = statusText, modifier = Modifier.weight(1f), fontSize = 12.sp)
                actions()
            }
        }
    }
}

// 正在下载 / 已暂停的任务
@Composable
internal fun ProjectItem(task: DownloadTask, viewModel: DownloadViewModel = hiltViewModel()) {
    // Any status other than DOWNLOADING is drawn as paused here, so only downloading or paused
    // tasks belong in this card.
    val downloading = task.status == TaskStatus.DOWNLOADING
    // Speed is formatted to one decimal. For example, progress 42 and speed 123.456 give "下载中 42%
    // 123.5 KB/s".
    val statusText = if (downloading) "下载中 ${task.progress}%  ${"%.1f".format(task.speed)} KB/s" else "已暂停 ${task.progress}%"
    // The percent is divided by 100f, so 42 becomes 0.42 for the bar.
    DownloadTaskCardFrame(task, statusText, task.progress / 100f) {
        if (downloading) {
            TextButton(onClick = { viewModel.pauseDownload(task) }) { Text("暂停") }
        } else {
            // The handler is remembered per viewModel and task, so recomposition reuses it until
            // either one changes. A new task instance gets a new handler.
            TextButton(onClick = remember(viewModel, task) { ResumeDownloadAction(viewModel, task) }) { Text("继续") }
        }
        TextButton(onClick = remember(viewModel, task) { DeleteDownloadAction(viewModel, task) }) { Text("删除") }
    }
}

// 等待解析 / 正在解析的任务
@Composable
internal fun PendingTaskCard(task: DownloadTask, action: () -> Unit) {
    // PARSING shows parse progress and no buttons. Every other status is treated as waiting and
    // offers the 解析 button, which runs the caller's action.
    if (task.status == TaskStatus.PARSING) {
        DownloadTaskCardFrame(task, "解析中 ${task.parseProgress}%", task.parseProgress / 100f) {}
    } else {
        DownloadTaskCardFrame(task, "等待解析", null) {
            TextButton(onClick = action) { Text("解析") }
        }
    }
}

// 下载失败 / 解析失败的任务
@Composable
internal fun failedTaskCard(task: DownloadTask, viewModel: DownloadViewModel = hiltViewModel()) {
    // Only PARSE_FAILED counts as a parse failure. Any other status is shown as a download failure
    // with failureReason appended.
    val parseFailed = task.status == TaskStatus.PARSE_FAILED
    val statusText = if (parseFailed) "解析失败" else "下载失败 ${task.failureReason}"
    DownloadTaskCardFrame(task, statusText, null) {
        if (parseFailed) {
            TextButton(onClick = remember(viewModel, task) { ParseDownloadAction(viewModel, task) }) { Text("重新解析") }
        } else {
            TextButton(onClick = remember(viewModel, task) { ResumeDownloadAction(viewModel, task) }) { Text("继续下载") }
        }
        TextButton(onClick = remember(viewModel, task) { DeleteDownloadAction(viewModel, task) }) { Text("删除") }
    }
}

// 可安装的任务；PC 资源包（解析时记为 "pc"）只能保留或删除，不能安装
@Composable
internal fun ReadyInstallCard(task: DownloadTask, context: Context, viewModel: DownloadViewModel = hiltViewModel()) {
    // The marker "pc" in parsedApkPath flags a resource pack. For it the install button is hidden
    // and only 删除 is offered.
    val isPc = task.parsedApkPath == "pc"
    DownloadTaskCardFrame(task, if (isPc) "PC 资源包，请在电脑上使用" else "已下载，可安装", null) {
        if (!isPc) {
            // Installs from filePath, not parsedApkPath, building a new File on each click.
            TextButton(onClick = { installApk(context, File(task.filePath)) }) { Text("安装") }
        }
        TextButton(onClick = remember(viewModel, task) { DeleteDownloadAction(viewModel, task) }) { Text("删除") }
    }
}

// 通过 FileProvider 把 APK 交给系统安装器
private fun installApk(context: Context, apk: File) {
    try {
        // The authority must match a FileProvider declared as packageName + ".fileprovider".
        // getUriForFile throws if the file lies outside that provider's configured paths, and this
        // lands in the catch below.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apk)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI. NEW_TASK is needed because
            // the context may not be an Activity.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    } catch (e: Exception) {
        // Any failure, including no app to handle the intent, is logged with the full path and
        // passed to error with only the file name.
        Log.e("ReadyInstallCard", "install failed: $apk", e)
        error("安装失败: ${apk.name}")
    }
}

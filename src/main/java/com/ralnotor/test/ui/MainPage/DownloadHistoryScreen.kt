/*
 * Lists download tasks from DownloadViewModel's flows in one LazyColumn: the current task first,
 * then a label plus task items for the pending, parsing and ready groups, then both failure lists
 * under one header. Pending and parsing rows share PendingTaskItem, and both failure lists share
 * FailedTaskItem. Item keys prefix the task id with its group name through taskKey.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.ralnotor.test.Network.download.DownloadViewModel
import com.ralnotor.test.dao.DownloadTask

// 下载记录：正在下载、等待解析、正在解析、可安装、其他（下载失败 + 解析失败）
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadHistoryScreen(navController: NavController) {
    // context is used only by ReadyInstallItem.
    val viewModel: DownloadViewModel = hiltViewModel()
    val context = LocalContext.current
    val currentTask = viewModel.currentTask.collectAsState()
    val pendingTasks = viewModel.pendingParseTasks.collectAsState()
    val parsingTasks = viewModel.parsingTasks.collectAsState()
    val readyTasks = viewModel.readyInstallTasks.collectAsState()
    val failedTasks = viewModel.FailedParseTasks.collectAsState()
    val parseFailedTasks = viewModel.PARSE_FailedParseTasks.collectAsState()

    // 每个失败任务只提示一次
    LaunchedEffect(failedTasks.value) { FailedTaskNotifier(failedTasks) }
    // Both notifier effects restart whenever their list changes by value, and a running effect is
    // cancelled if the list changes again before it finishes.
    LaunchedEffect(parseFailedTasks.value) { ParseFailedTaskNotifier(parseFailedTasks) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("下载记录") },
                navigationIcon = { DownloadHistoryBackButton(navController) }
            )
        }
    ) { innerPadding ->
        LazyColumn(modifier = Modifier.padding(innerPadding).padding(horizontal = 16.dp)) {
            item { DownloadedTasks(currentTask) }

            item { PendingTasksLabel(pendingTasks) }
            val pending = pendingTasks.value
            // items receives the group's size, a key function built from taskKey and the list, and
            // a content type. A task with id 7 is keyed "pending-7" here and "parsing-7" once it
            // moves to the parsing group.
            items(pending.size, PendingTaskKey(taskKey("pending"), pending), PendingTaskNullType) { PendingTaskItem(pending, viewModel)(this, it) }

            item { ParsingTasksLabel(parsingTasks) }
            val parsing = parsingTasks.value
            items(parsing.size, ParsingTaskKey(taskKey("parsing"), parsing), ParsingTaskContentType(ParsingTaskNullType, parsing)) { PendingTaskItem(parsing, viewModel)(this, it) }

            item { ReadyTasksLabel(readyTasks) }
            val ready = readyTasks.value
            items(ready.size, ReadyTaskKey(taskKey("ready"), ready), ReadyTaskContentType(ReadyTaskNullType, ready)) { ReadyInstallItem(ready, context)(this, it) }

            item { OtherTasksHeader(parseFailedTasks, failedTasks)(this) }
            val failed = failedTasks.value
            // The two failure groups use different prefixes, "failed" and "parseFailed", so one id
            // in both lists still yields distinct keys.
            items(failed.size, FailedTaskKey(taskKey("failed"), failed), FailedTaskContentType(FailedTaskNullType, failed)) { FailedTaskItem(failed)(this, it) }
            val parseFailed = parseFailedTasks.value
            items(parseFailed.size, ParseFailedTaskKey(taskKey("parseFailed"), parseFailed), FailedTaskNullType) { FailedTaskItem(parseFailed)(this, it) }
        }
    }
}

// 各分组的键加上分组名，任务在两个列表间移动的那一帧也不会撞键
private fun taskKey(group: String): (DownloadTask) -> Any = { "$group-${it.id}" }

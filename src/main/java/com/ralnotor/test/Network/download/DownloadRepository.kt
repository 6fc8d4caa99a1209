/*
 * Wraps the download-task DAO with coroutine helpers that run each write and one-shot read on the
 * IO dispatcher. Query methods pass straight through to the DAO, except getAllTasks, which filters
 * the emitted lists. Status methods move tasks between states such as DOWNLOADING, PAUSED,
 * PENDING_PARSE, PARSING, READY_INSTALL and the failure states. Cleanup routines compare rows with
 * files on disk and, for DOWNLOADING rows, with WorkManager work tagged "download_<id>".
 * safeAddTask decides whether a URL gets a new row or reuses its latest one.
 */
package com.ralnotor.test.Network.download

import android.content.Context
import android.util.Log
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ralnotor.test.dao.DownloadDao
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.withContext

@Singleton
class DownloadRepository @Inject constructor(
    private val downloadDao: DownloadDao,
    @ApplicationContext val context: Context
) {
    /**
     * Every suspend method switches here, so DAO calls and file checks stay off the caller's
     * thread.
     */
    private val ioDispatcher = Dispatchers.IO

    // --- 基本查询 ---
    fun getAllTasks() = downloadDao.getAllTasks().map { tasks ->
        tasks.filter { task ->
            task.status == TaskStatus.DOWNLOADING || File(task.filePath).exists()
        }
    }
    suspend fun getTaskById(taskId: Long) = withContext(ioDispatcher) { downloadDao.getTaskById(taskId) }
    fun getReadyInstallTasks() = downloadDao.getTasksByStatus(TaskStatus.READY_INSTALL)
    fun getFAILEDTasks() = downloadDao.getTasksByStatus(TaskStatus.FAILED)
    fun getPARSE_FAILEDTasks() = downloadDao.getTasksByStatus(TaskStatus.PARSE_FAILED)
    fun getPendingParseTasks() = downloadDao.getTasksByStatus(TaskStatus.PENDING_PARSE)
    fun getParsingTasks() = downloadDao.getTasksByStatus(TaskStatus.PARSING)
    fun getPausedTasks() = downloadDao.getPausedTasks()
    fun findTaskByFileName(filename: String) = downloadDao.findTaskByFileName(filename)

    suspend fun updateTask(task: DownloadTask): Unit = withContext(ioDispatcher) {
        downloadDao.update(task)
    }
    /**
     * Deletes the task's whole row through the DAO.
     */
    suspend fun cleanId(task: DownloadTask): Unit = withContext(ioDispatcher) { downloadDao.delete(task) }

    suspend fun markTaskAsParseFailed(taskId: Long): Unit = withContext(ioDispatcher) {
        downloadDao.updateTaskStatus(taskId, TaskStatus.PARSE_FAILED)
    }

    suspend fun markAsPendingParse(taskId: Long): Unit = withContext(ioDispatcher) {
        downloadDao.updateTaskStatus(taskId, TaskStatus.PENDING_PARSE)
    }

    /**
     * Writes PARSING together with the progress, so a progress update also moves the task into
     * PARSING.
     */
    suspend fun updateParseProgress(taskId: Long, progress: Int): Unit = withContext(ioDispatcher) {
        downloadDao.updateParsingProgress(taskId, TaskStatus.PARSING, progress)
    }

    suspend fun updateAfterParseComplete(taskId: Long, apkPath: String, newPath: String): Unit = withContext(ioDispatcher) {
        downloadDao.updateAfterParseComplete(taskId, TaskStatus.READY_INSTALL, apkPath, newPath)
    }

    suspend fun updateFileType(taskId: Long, fileType: String): Unit = withContext(ioDispatcher) {
        downloadDao.updateFileType(taskId, fileType)
    }

    /**
     * Only the most recent row for the URL is checked. Example: if that row is FAILED with
     * progress 40, it becomes DOWNLOADING with progress 0 and speed 0 under its existing id. No
     * row is inserted, and newTask's other fields are ignored.
     */
    suspend fun safeAddTask(newTask: DownloadTask): DownloadTask = withContext(ioDispatcher) {
        val existTask = downloadDao.findLatestByUrl(newTask.url)

        // DOWNLOADING, READY_INSTALL and PENDING_PARSE throw IllegalStateException, which callers
        // must catch. Any other status, including PAUSED and FAILED, is restarted.
        if (existTask != null) {
            return@withContext when (existTask.status) {
                TaskStatus.DOWNLOADING -> throw IllegalStateException("相同任务正在下载中")
                TaskStatus.READY_INSTALL -> throw IllegalStateException("文件已下载完成")
                TaskStatus.PENDING_PARSE -> throw IllegalStateException("文件等待解析中")
                else -> {
                    val copy = existTask.copy(status = TaskStatus.DOWNLOADING, progress = 0, speed = 0f)
                    downloadDao.update(copy)
                    copy
                }
            }
        } else {
            val insertedId = downloadDao.insert(newTask)
            // The returned copy carries the generated id, so later id-based updates address the
            // inserted row.
            return@withContext newTask.copy(id = insertedId)
        }
    }

    /**
     * After this call, no row is left in PARSING.
     */
    suspend fun refreshParsingToPending(): Unit = withContext(ioDispatcher) {
        downloadDao.batchUpdateStatus(TaskStatus.PARSING, TaskStatus.PENDING_PARSE)
    }

    /**
     * Calls the DAO's updateParseProgress, not updateParsingProgress, and writes PARSE_FAILED with
     * progress -1.
     */
    suspend fun updateIsFailed(taskId: Long): Unit = withContext(ioDispatcher) {
        downloadDao.updateParseProgress(taskId, TaskStatus.PARSE_FAILED, -1)
    }

    /**
     * Unlike the filter in getAllTasks, this deletes rows of any status, including DOWNLOADING,
     * whose file path does not exist.
     */
    suspend fun verifyFileExistence() = withContext(ioDispatcher) {
        downloadDao.getAllTasksOnce().forEach { task ->
            val file = File(task.filePath)
            if (!file.exists()) {
                downloadDao.delete(task)
                Log.d("Cleanup", "删除无效任务: ${task.fileName}")
            }
        }
    }

    /**
     * DOWNLOADING rows whose work is not running are either deleted, when their file is gone, or
     * moved to PAUSED. READY_INSTALL rows without a file are deleted. Other rows are left untouched.
     */
    suspend fun verifyTasksIntegrity() = withContext(ioDispatcher) {
        // The running check is made for each DOWNLOADING row. ENQUEUED or BLOCKED work does not
        // count as running, so such a task is paused or deleted.
        val tasks = downloadDao.getAllTasksOnce()
        tasks.forEach { task ->
            if (task.status == TaskStatus.DOWNLOADING && !isTaskRunningInBackground(task.id)) {
                if (!File(task.filePath).exists()) {
                    downloadDao.delete(task)
                } else {
                    downloadDao.updateTaskStatus(task.id, TaskStatus.PAUSED)
                }
            } else if (task.status == TaskStatus.READY_INSTALL) {
                if (!File(task.filePath).exists()) {
                    downloadDao.delete(task)
                }
            }
        }
    }

    /**
     * All three passes work on the same snapshot, so a row matched by more than one pass is handed
     * to the DAO's delete more than once.
     */
    suspend fun purgeUnused() = withContext(ioDispatcher) {
        val tasks = downloadDao.getAllTasksOnce()
        val now = System.currentTimeMillis()
        //缺失任务
        tasks.filter { it.status in listOf(TaskStatus.FAILED, TaskStatus.PARSE_FAILED, TaskStatus.PAUSED)
                && !File(it.filePath).exists() }
            .forEach { downloadDao.delete(it) }
        //超过7天任务(待解析)
        tasks.filter { it.status == TaskStatus.PENDING_PARSE && (now - it.createdTime > 7 * 24 * 60 * 60 * 1000) }
            .forEach { downloadDao.delete(it) }
        //重复任务
        tasks.groupBy { it.url }
            .forEach { (_, list) ->
                if (list.size > 1) {
                    // Keeps only the newest row per URL, whatever its status. Example: rows
                    // created at 10, 20 and 30 leave only the row at 30.
                    list.sortedByDescending { it.createdTime }.drop(1)
                        .forEach { downloadDao.delete(it) }
                }
            }
    }

    /**
     * Children are removed before the directory, since File.delete fails on a non-empty directory.
     * Failures are swallowed, so leftovers can remain without notice.
     */
    private fun deleteDirRecursively(dir: File) {
        if (!dir.exists()) return
        dir.listFiles()?.forEach { child ->
            if (child.isDirectory) deleteDirRecursively(child) else runCatching { child.delete() }
        }
        runCatching { dir.delete() }
    }

    /**
     * Removes only the second-newest task by createdTime, together with the parent directory of
     * its file and all contents.
     */
    suspend fun cleanupPreviousOfLatest(): Unit = withContext(ioDispatcher) {
        val tasks = downloadDao.getAllTasksOnce().sortedByDescending { it.createdTime }
        // With zero or one task there is no previous task to remove.
        if (tasks.size <= 1) return@withContext
        val previous = tasks[1]
        val dir = File(previous.filePath).parentFile
        // The row is deleted before the directory, so a failed directory deletion still leaves the
        // row gone.
        downloadDao.delete(previous)
        if (dir != null && dir.exists()) {
            deleteDirRecursively(dir)
            Log.d("Cleanup", "已删除上一任务及目录: ${previous.fileName} -> ${dir.absolutePath}")
        } else {
            Log.d("Cleanup", "上一任务删除，无目录可清理: ${previous.fileName}")
        }
    }

    suspend fun isTaskRunningInBackground(taskId: Long): Boolean = withContext(ioDispatcher) {
        val workManager = WorkManager.getInstance(context)
        // Finds work only if it was enqueued with this exact tag. await suspends until the
        // ListenableFuture completes.
        val workInfos = workManager.getWorkInfosByTag("download_$taskId").await()
        workInfos.any { it.state == WorkInfo.State.RUNNING }
    }
}

/*
 * Keeps download tasks moving between states and shows them to the UI. Action methods start
 * coroutines that check the stored task status in the repository and then hand work to the
 * download manager, the file parser or module-level helpers that are passed this ViewModel. From
 * creation, the ViewModel watches the repository's pending-parse tasks and parses each file once,
 * using a set of ids guarded by a mutex, and it checks task integrity every 30 minutes. Lists of
 * tasks filtered by status are exposed as StateFlows that keep collecting for five seconds after
 * the last subscriber leaves.
 */
package com.ralnotor.test.Network.download

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Hilt injects all four dependencies. The internal ones can be reached by code in this module that
 * is handed the ViewModel, such as PendingParseTasksCollector, parseDownloadedFileTask and
 * retryDownloadTask.
 */
@HiltViewModel
class DownloadViewModel @Inject constructor(
    internal val repository: DownloadRepository,//仓库
    internal val downloadManager: DownloadManager,//下载
    internal val fileParser: FileParser,//文件解析
    private val workManager: DownloadWorkManager//后台管理
) : ViewModel() {

    /**
     * A plain set is not thread-safe, so every read and write of it happens inside parsingMutex.
     * An id is added in autoParseTask and removed in its finally block, so it is present only
     * while that task's parse is running.
     */
    internal val parsingTaskIds = mutableSetOf<Long>()//添加但未删除的解析id
    internal val parsingMutex = Mutex()//保护 parsingTaskIds 的并发访问
    /**
     * Only code in this module can write to this map of task id to Int; the UI reads it through
     * the read-only view below.
     */
    internal val _parseProgressMap = MutableStateFlow<Map<Long, Int>>(emptyMap())
    val parseProgressMap: StateFlow<Map<Long, Int>> = _parseProgressMap.asStateFlow()

    /**
     * Both loops run in viewModelScope, so they stop when the ViewModel is cleared.
     */
    init {
        observePendingParseTasks()
        startPeriodicCleanup()
    }

    //---------------------清理与任务状态管理---------------------
    private fun startPeriodicCleanup() {
        viewModelScope.launch {
            while (isActive) {
                // 30 × 60 × 1000 = 1,800,000 ms. Because the delay comes first, the first cleanup
                // runs 30 minutes after creation, not at startup.
                delay(30 * 60 * 1000) // 每30分钟执行一次
                cleanupTasks()
            }
        }
    }

    /**
     * The periodic loop and clean() both call this. The file-existence check starts only after the
     * integrity check has returned.
     */
    private suspend fun cleanupTasks() {
        repository.verifyTasksIntegrity()
        repository.verifyFileExistence()
    }

    //---------------------解析任务执行---------------------
    //解析已下载未解析（无需展示）
    private fun observePendingParseTasks() {//解析待解析的
        // distinctUntilChanged drops a list equal to the previous one, so the collector sees only
        // real changes to the pending set.
        viewModelScope.launch {
            repository.getPendingParseTasks()
                .distinctUntilChanged()
                .collect(PendingParseTasksCollector(this@DownloadViewModel))
        }
    }

    /**
     * Each call starts its own coroutine, so different tasks can parse at the same time. Repeat
     * calls for the same id are filtered first here and then in autoParseTask.
     */
    internal fun launchParseTaskIfNeeded(task: DownloadTask) {
        viewModelScope.launch {
            if (shouldParseTask(task)) {
                autoParseTask(task)
            }
        }
    }

    /**
     * The checks go from cheapest to most costly: the in-memory set, then the file on disk, then
     * the stored status. A task that is no longer in the repository has a null status and returns
     * false.
     */
    private suspend fun shouldParseTask(task: DownloadTask): Boolean {
        val isParsing = parsingMutex.withLock { task.id in parsingTaskIds }
        if (isParsing) return false

        val file = File(task.filePath)
        if (!file.exists()) return false

        val taskStatus = repository.getTaskById(task.id)?.status
        return taskStatus == TaskStatus.PENDING_PARSE
    }

    private suspend fun autoParseTask(task: DownloadTask) {
        parsingMutex.withLock {
            // Another coroutine may claim the same id after shouldParseTask releases the lock.
            // Checking and adding under a single lock means only one of them goes on to parse.
            if (task.id in parsingTaskIds) return  // 二次检查
            parsingTaskIds.add(task.id)
        }

        try {
            Log.i("DownloadVM", "Starting auto parse: ${task.fileName}")
            // Waits for the parse, so the id guards the task until its parse has ended.
            withContext(Dispatchers.IO) { parseDownloadedFileTask(task, this@DownloadViewModel) }


        } catch (e: Exception) {
            Log.e("DownloadVM", "Auto parse failed for: ${task.fileName}", e)
            // A failed parse puts the task back into pending-parse status instead of leaving it in
            // whatever state the parse reached.
            repository.markAsPendingParse(task.id)
        } finally {
            // This runs in finally, so the id is freed after success or failure alike and a later
            // emission can parse the task again.
            parsingMutex.withLock { parsingTaskIds.remove(task.id) }  // 移除解析标记
            Log.i("DownloadVM", "Auto parse finished: ${task.fileName}")
        }
    }


    //---------------------任务的动作管理---------------------
    fun startDownload(task: DownloadTask, isBackground: Boolean = true) {
        Log.d("DownloadViewModel", "startDownload - Background: $isBackground, Task: ${task.fileName}")
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 检查任务是否存在且状态允许启动
                val existingTask = repository.getTaskById(task.id)
                if (existingTask != null) {
                    when (existingTask.status) {
                        TaskStatus.DOWNLOADING -> {
                            Log.d("DownloadViewModel", "任务已在下载中，跳过")
                            return@launch
                        }
                        TaskStatus.READY_INSTALL -> {
                            Log.d("DownloadViewModel", "任务已完成，跳过")
                            return@launch
                        }
                        else -> {
                            // 更新任务状态为下载中
                            val updatedTask = existingTask.copy(
                                status = TaskStatus.DOWNLOADING,
                                progress = 0,
                                speed = 0f,
                                downloadedBytes = 0L
                            )
                            // The DOWNLOADING status is saved before downloadFile is called, so a
                            // later startDownload for this id finds it downloading and returns.
                            repository.updateTask(updatedTask)
                            if (isBackground) {
                                downloadManager.downloadFile(updatedTask, isBackground = true)
                            } else {
                                downloadManager.downloadFile(updatedTask, isBackground = false)
                            }
                        }
                    }
                } else {
                    // 新任务
                    val safeTask = repository.safeAddTask(task)
                    Log.d("DownloadViewModel", "新任务创建: ${safeTask.id}")
                    if (isBackground) {
                        downloadManager.downloadFile(safeTask, isBackground = true)
                    } else {
                        downloadManager.downloadFile(safeTask, isBackground = false)
                    }
                }
            } catch (e: IllegalStateException) {
                Log.e("DownloadViewModel", "startDownload failed: $e")
            } catch (e: Exception) {
                Log.e("DownloadViewModel", "startDownload unexpected error: $e")
            }
        }
    }


    /**
     * Pausing only goes through the download manager by id; this method does not change the stored
     * task.
     */
    fun pauseDownload(task: DownloadTask) {
        viewModelScope.launch {
            downloadManager.pauseDownload(task.id)
        }
    }

    fun retryDownload(task: DownloadTask, url: String, isBackground: Boolean = true) {
        viewModelScope.launch {
            retryDownloadTask(task, url, this@DownloadViewModel, isBackground)
        }
    }

    /**
     * Unlike startDownload, resuming keeps the byte count the caller passed in. A task passed with
     * 40 of 100 bytes is saved and handed to downloadFile with 40.
     */
    fun resumeDownload(task: DownloadTask, isBackground: Boolean = true) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 检查任务是否在后台运行中
                val isRunningInBackground = repository.isTaskRunningInBackground(task.id)

                // A download that is already running in the background only gets its status set to
                // DOWNLOADING, so no second download starts for the same id.
                if (isRunningInBackground) {
                    Log.d("DownloadViewModel", "后台任务正在运行，仅更新状态")
                    repository.updateTask(
                        task.copy(
                            status = TaskStatus.DOWNLOADING
                        )
                    )
                    return@launch
                }

                // 检查是否已经在下载中
                val currentTask = repository.getTaskById(task.id)
                // This reads the stored status, not the status on the caller's copy, which may be
                // out of date.
                if (currentTask?.status == TaskStatus.DOWNLOADING) {
                    Log.d("DownloadViewModel", "前台任务正在运行，跳过")
                    return@launch
                }

                // 正常恢复下载
                val updatedTask = task.copy(
                    status = TaskStatus.DOWNLOADING,
                    progress = task.progress,
                    downloadedBytes = task.downloadedBytes
                )
                repository.updateTask(updatedTask)
                if (isBackground) {
                    downloadManager.downloadFile(updatedTask, isBackground = true)
                } else {
                    downloadManager.downloadFile(updatedTask, isBackground = false)
                }
                Log.d("DownloadViewModel", "下载恢复: ${task.fileName}")
            } catch (e: Exception) {
                Log.e("DownloadViewModel", "恢复下载失败", e)
            }
        }
    }


    // deleteFile and clean run one after another in call order, so clean sees the file gone
    private val fileOps = Dispatchers.IO.limitedParallelism(1)

    //删除安装包文件夹
    fun deleteFile(path: String){
        // Any failure is only logged, and nothing in the repository is changed here.
        viewModelScope.launch(fileOps){
            try{
                fileParser.deleteDirectoryWithContents(path)
            }catch (e: Exception){
                Log.e("DeleteError", "deleteFile: $e")
            }
        }
    }

    //强制清理（无需展示）
    fun clean(){
        viewModelScope.launch(fileOps) {
            cleanupTasks()
        }
    }

    /**
     * This runs on plain IO, not fileOps, so it is not ordered with deleteFile or clean.
     */
    fun cleanId(task:DownloadTask){
        viewModelScope.launch(Dispatchers.IO){
            repository.cleanId(task)
        }
    }

    /**
     * Unlike the automatic path, this parse skips the status check and does not mark the id in
     * parsingTaskIds.
     */
    fun parseDownloadedFile(task: DownloadTask) {
        viewModelScope.launch(Dispatchers.IO) {
            parseDownloadedFileTask(task, this@DownloadViewModel)
        }
    }


    //  ---------------------Flow---------------------
    // 当前的所有的任务
    val currentTask = repository.getAllTasks()
        .map { tasks ->
            tasks.filter { task ->
                val isPartial = task.totalBytes <= 0 || task.downloadedBytes < task.totalBytes
                // DOWNLOADING tasks are hidden only once all their bytes are in, so a new task, one
                // of unknown size and one at 40 of 100 stay in this list.
                val isRealDownloading = task.status == TaskStatus.DOWNLOADING && !isPartial
                val isLogicallyHidden = task.status in listOf(
                    TaskStatus.FAILED,
                    TaskStatus.PARSE_FAILED,
                    TaskStatus.PENDING_PARSE,
                    TaskStatus.READY_INSTALL,
                    TaskStatus.PARSING,
                )
                // A task stays in the list when its status is not in the hidden list and it is not
                // downloading with all bytes received. For example, a downloading task at 100 of
                // 100 is dropped, and so is any task that is ready to install. The initial value
                // is null, so "not loaded yet" can be told apart from an empty list.
                !isLogicallyHidden && !isRealDownloading
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // 失败任务列表
    val FailedParseTasks = repository.getFAILEDTasks()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    //解析失败任务列表
    val PARSE_FailedParseTasks = repository.getPARSE_FAILEDTasks()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), listOf<DownloadTask>())

    // 待解析任务列表（无需处理）
    val pendingParseTasks = repository.getPendingParseTasks()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // 下好的没解压任务列表
    val readyInstallTasks = repository.getReadyInstallTasks()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // 暂停任务列表
    val pausedTasks = repository.getPausedTasks()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    // 正在解析任务列表
    val parsingTasks = repository.getParsingTasks()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    //根据文件名搜索任务
    fun findTaskByFileName(filename: String): StateFlow<List<DownloadTask>> {
        // Each call builds a new StateFlow; it collects only while subscribed, plus five seconds.
        return repository.findTaskByFileName(filename)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    }

}

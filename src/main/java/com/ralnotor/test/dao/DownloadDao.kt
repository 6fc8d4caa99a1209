/*
 * Declares the Room queries and writes on the download_tasks table. Methods that return Flow emit
 * again whenever Room sees the table change. Suspend methods run a single query or write inside a
 * coroutine. Status filters take TaskStatus arguments. getPausedTasks instead compares against the
 * literal 'PAUSED', so that text must match how a paused status is stored in the column.
 */
package com.ralnotor.test.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadDao {
    //订阅模式/流  监听所有下载任务
    @Query("SELECT * FROM download_tasks ORDER BY createdTime DESC")
    fun getAllTasks(): Flow<List<DownloadTask>>

    // 一次性查询所有任务
    @Query("SELECT * FROM download_tasks")
    suspend fun getAllTasksOnce(): List<DownloadTask>

    //查询根据状态来查询
    @Query("SELECT * FROM download_tasks WHERE status = :status")
    fun getTasksByStatus(status: TaskStatus): Flow<List<DownloadTask>>

    //查询所有暂停的数据
    @Query("SELECT * FROM download_tasks WHERE status = 'PAUSED'")
    fun getPausedTasks(): Flow<List<DownloadTask>>

    /**
     * Room expands the list into one bind argument per element; an empty list gives an empty IN
     * set, which matches no rows.
     */
    @Query("SELECT * FROM download_tasks WHERE status IN (:statuses)")
    fun getTasksByStatuses(statuses: List<TaskStatus>): Flow<List<DownloadTask>>


    /**
     * Returns null when no row has that id.
     */
    @Query("SELECT * FROM download_tasks WHERE id = :taskId")
    suspend fun getTaskById(taskId: Long): DownloadTask?

    // 一次性查询指定状态的任务
    @Query("SELECT * FROM download_tasks WHERE status = :status")
    suspend fun getTasksByStatusOnce(status: TaskStatus): List<DownloadTask>

    // 按 URL 查最新的一条记录（不分状态）
    @Query("SELECT * FROM download_tasks WHERE url = :url ORDER BY createdTime DESC LIMIT 1")
    suspend fun findLatestByUrl(url: String): DownloadTask?

    /*
    * 按文件名模式匹配 filePath 查询任务
    * */
    @Query("select * from download_tasks where filePath like :fileNamePattern")
    fun findTaskByFileName(fileNamePattern: String): Flow<List<DownloadTask>>

    //插入任务, 返回新行 id
    @Insert( onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(task: DownloadTask) : Long

    /**
     * Rows are matched by primary key; if the task's id is not in the table, nothing changes and
     * nothing is thrown.
     */
    @Update
    suspend fun update(task: DownloadTask)

    /**
     * Rows are matched by primary key, so the task must carry the id of a stored row, or nothing
     * is removed.
     */
    @Delete
    suspend fun delete(task: DownloadTask)

    //更新单个任务状态
    @Query("UPDATE download_tasks SET status = :newStatus WHERE id = :taskId")
    fun updateTaskStatus(taskId: Long, newStatus: TaskStatus)

    /**
     * Changes only fileType; every other column of the row is left untouched.
     */
    @Query("UPDATE download_tasks SET fileType = :fileType WHERE id = :taskId")
    suspend fun updateFileType(taskId: Long, fileType: String)

    // 把处于旧状态的任务批量改为新状态
    @Query("UPDATE download_tasks SET status = :newStatus WHERE status = :oldStatus")
    suspend fun batchUpdateStatus(oldStatus: TaskStatus, newStatus: TaskStatus)


    /**
     * Status and parseProgress are written in one statement, so a Flow observer never sees one
     * value change without the other.
     */
    @Query("UPDATE download_tasks SET status = :status, parseProgress = :progress WHERE id = :taskId")
    suspend fun updateParseProgress(taskId: Long, status: TaskStatus, progress: Int)

    /**
     * parseProgress is forced to 100, and filePath is overwritten with newPath, so the old path is
     * lost unless the caller kept it.
     */
    @Query("""
    UPDATE download_tasks 
    SET status = :status, 
        parsedApkPath = :apkPath, 
        filePath = :newPath,
        parseProgress = 100 
    WHERE id = :taskId
""")
    suspend fun updateAfterParseComplete(
        taskId: Long, 
        status: TaskStatus, 
        apkPath: String,
        newPath: String
    )

    /**
     * This query writes the same two columns with the same values as updateParseProgress.
     */
    @Query("""
    UPDATE download_tasks 
    SET status = :status, parseProgress = :progress 
    WHERE id = :taskId
""")
    suspend fun updateParsingProgress(taskId: Long, status: TaskStatus, progress: Int)
}

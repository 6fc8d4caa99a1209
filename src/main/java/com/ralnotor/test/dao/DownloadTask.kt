/*
 * Defines the Room row for one download job in download_tasks, keyed by an id that Room generates
 * on insert when left at 0.
 */
package com.ralnotor.test.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Defaults let a new task be built from url, fileName, filePath and status alone; totalBytes -1
 * marks an unknown size.
 */
@Entity(tableName = "download_tasks")
data class DownloadTask(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val url: String,
    val fileName: String,
    val filePath: String,
    val status: TaskStatus,
    val progress: Int = 0,
    val speed: Float = 0f,
    val createdTime: Long = System.currentTimeMillis(),
    val iconurl: String = "",
    val parsedApkPath: String? = null,
    val parseProgress: Int = 0,
    val size: String = "未知", // 文件大小显示
    val downloadedBytes: Long = 0, // 已下载字节数
    val totalBytes: Long = -1, // 总字节数，-1 表示未知
    val etag: String? = null, // ETag
    val previousUrl: String = "", // 上次使用的下载链接
    val fileType: String = "UNKNOWN", // 文件类型
    val failureReason: String = "", // 失败原因
    val partCount: Int = 1, // 切割段数
    val part1Bytes: Long = 0,
    val part2Bytes: Long = 0,
    val part3Bytes: Long = 0,
    val part4Bytes: Long = 0,
)

/*
 * Works out a fixed folder under the external storage root and creates it on demand.
 * checkAndCreateDir returns a success flag with a message to show. getTargetDirPath only computes
 * the same path and returns null when storage is not mounted.
 */
package com.ralnotor.test.tools

import android.os.Environment
import java.io.File

/**
 * 目录管理工具类
 */
object DirectoryManager {
    // 目标目录名称
    private const val TARGET_DIR_NAME = "萌宅社区"

    /**
     * 检查并创建目录
     * @return Pair(是否成功, 提示信息)
     */
    fun checkAndCreateDir(): Pair<Boolean, String> {
        // 1. 检查外部存储是否可用（手机内存/SD卡）
        val isStorageAvailable = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        // Any state other than mounted, read-only included, stops here before the file system is
        // touched.
        if (!isStorageAvailable) {
            return false to "外部存储不可用（如SD卡未挂载）"
        }

        // 2. 获取根目录（如：/storage/emulated/0/）
        val rootDir = Environment.getExternalStorageDirectory() ?: return false to "获取存储根目录失败"

        // 3. 拼接目标目录路径（根目录/萌宅社区）
        val targetDir = File(rootDir, TARGET_DIR_NAME)

        // 4. 检查目录是否存在
        if (targetDir.exists()) {
            // exists() is also true for a plain file, so a file with this name returns success as
            // well.
            return true to "目录已存在：${targetDir.absolutePath}"
        }

        // 5. 创建目录（若不存在）
        return if (targetDir.mkdirs()) { // 成功创建（含多级父目录）
            true to "目录创建成功：${targetDir.absolutePath}"
        } else { // 创建失败（如权限不足）
            false to "目录创建失败：${targetDir.absolutePath}（可能权限不足）"
        }
    }

    /**
     * 获取目标目录路径（不执行创建）
     */
    fun getTargetDirPath(): String? {
        // Uses the same mounted check as checkAndCreateDir, so both functions agree on when a path
        // is available.
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val rootDir = Environment.getExternalStorageDirectory()
            if (rootDir != null) {
                File(rootDir, TARGET_DIR_NAME).absolutePath
            } else {
                null
            }
        } else {
            null
        }
    }
}

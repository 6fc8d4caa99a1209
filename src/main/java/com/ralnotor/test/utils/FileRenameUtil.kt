/*
 * Turns a downloaded .zip into an .apk by renaming it on disk, falling back to copy-then-delete if
 * the rename fails, and saves the new name and path through the repository. Callers get the
 * updated DownloadTask on success. They get the unchanged task if the file is missing, is not a
 * .zip, the old .apk cannot be removed, or the copy throws.
 */
package com.ralnotor.test.utils

import android.util.Log

import com.ralnotor.test.Network.download.DownloadRepository
import com.ralnotor.test.dao.DownloadTask

import java.io.File

/**
 * 文件重命名工具类，用于将下载的ZIP文件重命名为APK
 */
object FileRenameUtil {
    private const val TAG = "FileRenameUtil"
    
    /**
     * 将ZIP文件重命名为APK
     * 
     * @param task 下载任务
     * @param repository 下载仓库
     * @return 更新后的下载任务
     */
    suspend fun renameZipToApk(
        task: DownloadTask,
        repository: DownloadRepository
    ): DownloadTask {
        val sourceFile = File(task.filePath)
        
        // 检查文件是否存在且为ZIP文件
        if (!sourceFile.exists() || !task.filePath.endsWith(".zip", ignoreCase = true)) {
            Log.d(TAG, "文件不存在或非ZIP文件，无需重命名: ${task.filePath}")
            return task
        }
        
        // 构建新的文件路径（后缀改为.apk）
        val newFilePath = task.filePath.replaceAfterLast('.', "apk")
        val newFileName = task.fileName.replaceAfterLast('.', "apk")
        val destFile = File(newFilePath)
        
        // 检查目标文件是否已存在，如果存在则先删除
        if (destFile.exists()) {
            // If the old .apk cannot be deleted, the method returns the original task and skips
            // the copy fallback.
            val deleted = destFile.delete()
            if (!deleted) {
                Log.e(TAG, "无法删除已存在的旧APK文件: ${destFile.path}，重命名失败")
                return task
            } else {
                Log.d(TAG, "已删除已存在的旧APK文件: ${destFile.path}")
            }
        }
        
        // 重命名文件
        val renamed = sourceFile.renameTo(destFile)
        
        if (renamed) {
            Log.i(TAG, "ZIP文件重命名为APK成功: ${sourceFile.path} -> ${destFile.path}")
            
            // 更新数据库中的文件路径和文件名
            val updatedTask = task.copy(
                fileName = newFileName,
                filePath = newFilePath
            )
            
            // The record is saved only after the file exists at its new path.
            repository.updateTask(updatedTask)
            return updatedTask
        } else {
            Log.e(TAG, "ZIP文件重命名为APK失败: ${sourceFile.path}")
            
            // 如果重命名失败，尝试复制文件
            return tryCopyFileAsApk(sourceFile, task, repository)
        }
    }
    
    /**
     * 尝试复制文件并重命名为APK（当rename失败时使用）
     */
    private suspend fun tryCopyFileAsApk(
        sourceFile: File,
        originalTask: DownloadTask,
        repository: DownloadRepository
    ): DownloadTask {
        Log.d(TAG, "尝试使用复制方式生成APK文件...")
        
        val newFilePath = originalTask.filePath.replaceAfterLast('.', "apk")
        val newFileName = originalTask.fileName.replaceAfterLast('.', "apk")
        val destFile = File(newFilePath)
        
        // The record is updated before the .zip is deleted. If that delete fails, both files stay
        // on disk but the updated task is still returned.
        return try {
            // 复制文件
            sourceFile.copyTo(destFile, overwrite = true)
            Log.i(TAG, "ZIP文件复制为APK成功: ${sourceFile.path} -> ${destFile.path}")
            
            // 更新数据库
            val updatedTask = originalTask.copy(
                fileName = newFileName,
                filePath = newFilePath
            )
            
            repository.updateTask(updatedTask)
            
            // 复制成功后删除原ZIP文件
            if (sourceFile.delete()) {
                Log.d(TAG, "复制成功后，已删除原ZIP文件: ${sourceFile.path}")
            }
            
            updatedTask
        } catch (e: Exception) {
            Log.e(TAG, "复制文件失败: ${e.message}", e)
            // 返回原始任务
            originalTask
        }
    }
}

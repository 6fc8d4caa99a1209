/*
 * App Startup initializer that configures WorkManager with DEBUG-level logging and returns its
 * instance, depending on no other initializers.
 */
package com.ralnotor.test.Network.download

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import androidx.work.Configuration
import androidx.work.WorkManager

class WorkManagerInitializer : Initializer<WorkManager> {
    /**
     * WorkManager.initialize throws IllegalStateException if it is called a second time in the
     * same process.
     */
    override fun create(context: Context): WorkManager {
        // 1. 初始化 WorkManager（必须先调用 initialize）
        WorkManager.initialize(
            context,
            Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG) // 开启 DEBUG 日志
                .build()
        )
        // 2. 返回初始化后的 WorkManager 实例
        return WorkManager.getInstance(context)
    }

    // 声明依赖（当前无依赖，返回空列表）
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}

/*
 * Runs DirectoryManager.checkAndCreateDir on the IO dispatcher inside App's appScope, then passes
 * its success flag and message to onResult in that scope's context; context must belong to App.
 */
package com.ralnotor.test.tools

import android.content.Context
import com.ralnotor.test.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 后台检测/创建应用目录，结果回到主线程
 */
object BackgroundDirTrigger {
    fun triggerDirCheckInBackground(context: Context, onResult: (success: Boolean, errorMsg: String) -> Unit) {
        (context.applicationContext as App).appScope.launch {
            val (success, msg) = withContext(Dispatchers.IO) { DirectoryManager.checkAndCreateDir() }
            onResult(success, msg)
        }
    }
}

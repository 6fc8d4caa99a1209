package com.ralnotor.test

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.kongzue.dialogx.dialogs.PopNotification
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import java.io.File

/**
 * Version string shared across the app.
 */
const val AllVersion="2.4.2"

//屏幕拉黑阻止
@Composable
fun DeviceBlockedFullScreenDialog() {
    // Empty content and all dismissal disabled, so the dialog cannot be closed by the user.
    Dialog(
        onDismissRequest = {}, // 阻止关闭
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false, // 允许全屏
        )
    ) {
    }
}

/**
 * Depends only on a hidden flag file in the shared Pictures directory; context is unused.
 */
fun isDeviceBlocked(context: Context): Boolean {
    val picturesDir = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES
    )
    val flagFile = File(picturesDir, ".device_lock.flag")
    return flagFile.exists()
}

/**
 * Shows both a tip dialog and a top notification for the same message; must be called where
 * DialogX can show.
 */
fun tip(msg: String) {
    val s: CharSequence = msg

    // 普通提示（TipDialog）
    TipDialog.show(s, WaitDialog.TYPE.SUCCESS)

    // 顶部 Toast 风格通知（PopNotification）
    PopNotification.show(s)
}

/**
 * Posts to the main looper so callers may be on any thread; the Toast fallback runs only if
 * posting itself throws.
 */
fun error(msg: String) {
    try {
        Handler(Looper.getMainLooper()).post {
            TipDialog.show(msg, WaitDialog.TYPE.ERROR)
        }
    } catch (_: Throwable) {
        Toast.makeText(App.ctx, msg, Toast.LENGTH_LONG).show()
    }
}

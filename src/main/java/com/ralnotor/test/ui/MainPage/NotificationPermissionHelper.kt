/*
 * Handles notification permission, split at Android 13. From Android 13 on, the POST_NOTIFICATIONS
 * runtime grant is checked through XXPermissions; below that, the app's system notification switch
 * is read.
 */
package com.ralnotor.test.ui.MainPage

import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions

object NotificationPermissionHelper {
    /**
     * 检查是否有通知权限（兼容 Android 旧版本）
     */
    fun hasNotificationPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 检查通知权限
            XXPermissions.isGranted(
                context,
                Permission.POST_NOTIFICATIONS
            )
        } else {
            // Android 13 以下检查系统通知开关
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }

    /**
     * 获取通知权限列表（兼容 Android 旧版本）
     */
    fun getNotificationPermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Permission.POST_NOTIFICATIONS) // Android 13+ 需要请求通知权限
        } else {
            // An empty array means there is nothing to request below Android 13, even when
            // hasNotificationPermission is false because notifications were switched off.
            emptyArray() // Android 13 以下无需动态请求
        }
    }
}

/*
 * Checks notification permission with NotificationPermissionHelper, then runs either the granted
 * callback or the dialog request. The Compose wrapper maps the two outcomes onto a MutableState
 * flag.
 */
package com.ralnotor.test.ui.MainPage

import android.content.Context

import androidx.compose.runtime.MutableState

/**
 * 请求通知权限的 Compose 包装函数
 *
 * @param context Android Context
 * @param onPermissionGranted 权限授予后的回调
 * @param showPermissionDialog 控制权限对话框显示/隐藏的状态
 */
fun requestNotificationPermissionWithDialog(
    context: Context,
    onPermissionGranted: () -> Unit,
    showPermissionDialog: MutableState<Boolean>
) {
    // The flag is cleared before the caller's callback runs, so a grant found here also closes a
    // dialog left open by an earlier check.
    requestNotificationPermission(
        context = context,
        onPermissionGranted = {
            showPermissionDialog.value = false
            onPermissionGranted()
        },
        showPermissionDialog = {
            showPermissionDialog.value = true
        }
    )
}

/**
 * 已有通知权限时直接回调，否则交给调用方显示权限对话框
 */
fun requestNotificationPermission(
    context: Context,
    onPermissionGranted: () -> Unit,
    showPermissionDialog: () -> Unit
) {
    if (NotificationPermissionHelper.hasNotificationPermission(context)) {
        onPermissionGranted()
    } else {
        showPermissionDialog()
    }
}

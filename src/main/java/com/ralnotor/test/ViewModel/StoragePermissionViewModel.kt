/*
 * Requests the all-files storage permission through XXPermissions and exposes the outcome as two
 * state flows: one set when the grant arrives, one that drives a dialog after a denial. The UI
 * shows the dialog while showPermissionDialog is true and clears it with dismissDialog or
 * openPermissionSettings, which opens the system settings page.
 */
package com.ralnotor.test.ViewModel

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class StoragePermissionViewModel : ViewModel() {
    private val _isPermissionGranted = MutableStateFlow(false)
    val isPermissionGranted = _isPermissionGranted.asStateFlow()

    private val _showPermissionDialog = MutableStateFlow(false)
    val showPermissionDialog = _showPermissionDialog.asStateFlow()

    fun requestStoragePermission(context: Context) {
        XXPermissions.with(context)
            .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // Only ever sets true; nothing here resets it to false, so a later revocation
                    // is not reflected.
                    if (allGranted) _isPermissionGranted.value = true
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    // 触发权限对话框
                    _showPermissionDialog.value = true

                    // 处理永久拒绝
                    if (never) {
                        Toast.makeText(
                            context,
                            "永久拒绝存储权限，需手动授予",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else {
                        Toast.makeText(
                            context,
                            "存储权限获取失败，将重试",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            })
    }

    // 关闭对话框
    fun dismissDialog() {
        _showPermissionDialog.value = false
    }

    fun openPermissionSettings(context: Context) {
        XXPermissions.startPermissionActivity(
            context,
            listOf("android.permission.MANAGE_EXTERNAL_STORAGE")
        )
        // The dialog is hidden as soon as the settings page is launched, before the user has
        // chosen anything there.
        dismissDialog()
    }
}

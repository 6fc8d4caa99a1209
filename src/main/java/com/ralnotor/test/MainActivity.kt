/*
 * Hosts the Compose entry screen plus top-level helpers: an undismissable dialog shown when a flag
 * file exists in public Pictures, and DialogX-based tip and error popups. MainActivity first
 * resets parsing downloads to pending on IO. It then composes the UI, starting signature
 * validation and the storage-permission request once each. After that it shows either an exit-only
 * warning or the themed navigation host, with a permission dialog on top until access is granted.
 * Once access is granted, a background directory check is launched.
 */
package com.ralnotor.test

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.kongzue.dialogx.DialogX
import com.kongzue.dialogx.dialogs.PopNotification
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.ralnotor.test.Network.download.DownloadRepository
import com.ralnotor.test.ViewModel.StoragePermissionViewModel
import com.ralnotor.test.tools.BackgroundDirTrigger
import com.ralnotor.test.tools.SignatureValidator
import com.ralnotor.test.ui.theme.TestTheme
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

const val AllVersion="2.4.2"

//屏幕拉黑阻止
@Composable
fun DeviceBlockedFullScreenDialog() {
    // All dismiss routes are disabled and the content is empty, so the dialog stays while it
    // remains in composition.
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
 * Only checks that the file exists; its contents are never read.
 */
fun isDeviceBlocked(context: Context): Boolean {
    val picturesDir = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES
    )
    val flagFile = File(picturesDir, ".device_lock.flag")
    return flagFile.exists()
}

/**
 * Shows the same message twice: once as a success TipDialog and once as a PopNotification.
 */
fun tip(msg: String) {
    // 普通提示（TipDialog）
    TipDialog.show(msg, WaitDialog.TYPE.SUCCESS)

    // 顶部 Toast 风格通知（PopNotification）
    PopNotification.show(msg)
}

fun error(msg: String) {
    try {
        // Posting to the main looper lets callers use this from any thread.
        Handler(Looper.getMainLooper()).post {
            TipDialog.show(msg, WaitDialog.TYPE.ERROR)
        }
    } catch (_: Throwable) {
        // Catches only failures while posting, not errors inside the posted block, which runs
        // later. Needs App.onCreate to have set App.ctx.
        Toast.makeText(App.ctx, msg, Toast.LENGTH_LONG).show()
    }
}


@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject
    lateinit var downloadRepository: DownloadRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 扫描一次所有 Parsing 的任务，把它们重置为 Pending
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs concurrently with the UI setup below, not before it.
            downloadRepository.refreshParsingToPending()
        }

        enableEdgeToEdge()
        setContent {
            val context = LocalContext.current
            val isSystemDark = isSystemInDarkTheme()
            val showSignatureDialog = remember { mutableStateOf(false) }
            val storagePermissionViewModel: StoragePermissionViewModel = viewModel()
            DialogX.init(context)
            val isPermissionGranted by storagePermissionViewModel.isPermissionGranted.collectAsState()     //存储权限检查
            val showPermissionDialog by storagePermissionViewModel.showPermissionDialog.collectAsState()    //存储权限检查
            // LaunchedEffect(Unit) runs once when the content enters composition, not on
            // recomposition. It runs again when the activity is recreated.
            LaunchedEffect(Unit) { SignatureValidator.validateAppSignature(context) } //签名校验
            LaunchedEffect(Unit) {
                storagePermissionViewModel.requestStoragePermission(context)//存储权限检查
            }
            // Re-checked on every recomposition of this block, for example when permission state
            // emits.
            var isDeviceblockView = isDeviceBlocked(context)
            if (isDeviceblockView) {
                DeviceBlockedFullScreenDialog()
            }
            // When true, only the exit dialog is composed; the theme and navigation host are left
            // out.
            if (showSignatureDialog.value) {
                AlertDialog(
                    onDismissRequest = {},
                    confirmButton = {
                        Button(onClick = {
                            finishAffinity()
                        }) {
                            Text("退出")
                        }
                    },
                    title = { Text("安全提示") },
                    text = { Text("检测到应用被篡改，请从官方渠道下载") },
                )
            } else {
                TestTheme(
                    darkTheme = isSystemDark
                ) {
                    MainNavHostPreview()
                }
                // The dialog is driven by isPermissionGranted, so it stays until the view model
                // reports access granted.
                if (!isPermissionGranted) {
                    AlertDialog(
                        onDismissRequest = { /* 不允许通过点击外部关闭 */ },
                        confirmButton = {
                            Button(onClick = {
                                storagePermissionViewModel.openPermissionSettings(context) // 跳转设置页
                            }) {
                                Text("去设置")
                            }
                        },
                        dismissButton = {
                            Button(onClick = {
                                Toast.makeText(
                                    context, "必须授予存储权限才能使用应用", Toast.LENGTH_SHORT
                                ).show()
                            }) {
                                Text("退出应用")
                            }
                        },
                        title = { Text("需要存储权限") },
                        text = {
                            Column {
                                Text("此应用需要存储权限来:")
                                Spacer(modifier = Modifier.height(8.dp))
                                Text("• 保存下载的文件")
                                Text("• 读取媒体文件")
                                Text("• 管理应用数据")
                                Spacer(modifier = Modifier.height(8.dp))
                                Text(
                                    "请在设置中授予\"所有文件访问权限\"",
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        })
                } else { // 仅权限满足时触发一次后台检测
                    // Keyed on Unit inside this branch, so it runs each time the branch enters
                    // composition, including after permission is lost and granted again.
                    LaunchedEffect(Unit) {
                        // Both the success and the error result are currently ignored.
                        BackgroundDirTrigger.triggerDirCheckInBackground(context) { success, errorMsg ->
                            // 检测完成后的回调结果目前不做处理
                            if (success) {
                            } else {
                            }
                        }
                    }
                }
            }
        }
    }
}

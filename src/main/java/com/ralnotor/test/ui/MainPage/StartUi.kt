/*
 * Runs the launch screen: it loads the notice config, checks for updates and connectivity,
 * preloads home-page lists, and then decides whether to log in automatically with the stored user.
 * The view models are created here so their data loads while the spinner shows, and the first
 * effect starts their collectors, including the login collector that gets the navController and
 * userState. A second effect copies the config into AppDetail and the ban list fxStr. A third
 * effect, keyed on config, error and the notice dialog, collects the stored user and calls
 * checkAutoLogin for each emission. Up to four dialogs can stack over the spinner: notice, update,
 * offline and login error.
 */
package com.ralnotor.test.ui.MainPage

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.ralnotor.test.AppDetail
import com.ralnotor.test.Network.UpdataData
import com.ralnotor.test.Network.UpdataModel
import com.ralnotor.test.R
import com.ralnotor.test.UserViewModelFactory
import com.ralnotor.test.ViewModel.AppGgViewModel
import com.ralnotor.test.ViewModel.AppInfoViewModel
import com.ralnotor.test.ViewModel.AppUpdata
import com.ralnotor.test.ViewModel.HighAppViewModel
import com.ralnotor.test.ViewModel.HotAppViewModel
import com.ralnotor.test.ViewModel.LoginViewModel
import com.ralnotor.test.ViewModel.NewAppViewModel
import com.ralnotor.test.ViewModel.NotificationViewModel
import com.ralnotor.test.dao.User
import com.ralnotor.test.dao.UserViewModel
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * 启动页：读取公告、统计浏览量、检查更新，然后用保存的账号自动登录（无账号时去登录页）
 */
@Composable
fun StartUi(navController: NavController) {
    val context = LocalContext.current
    val userViewModel: UserViewModel =
        viewModel(factory = UserViewModelFactory(context.applicationContext as Application))
    val viewmodel: LoginViewModel = viewModel()
    val notificationViewModel: NotificationViewModel = viewModel()
    val appInfoViewModel: AppInfoViewModel = viewModel()
    val newAppViewModel: NewAppViewModel = viewModel()
    val appGgViewModel: AppGgViewModel = viewModel()
    val hotAppViewModel: HotAppViewModel = viewModel()
    val highAppViewModel: HighAppViewModel = viewModel()
    val appUpdata: AppUpdata = viewModel()

    val userState = remember { mutableStateOf<User?>(null) }
    val loginLoadingState = viewmodel.loading.collectAsState()
    val isLoggedInState = viewmodel.isLoggedIn.collectAsState()
    // 公告弹窗，打开时不跳转
    val isDialogOpenState = remember { mutableStateOf(false) }
    val isOfflineState = remember { mutableStateOf(false) }
    val viewState = remember { mutableStateOf("") }
    val isshowupdata = remember { mutableStateOf(false) }
    // Starts with zeros and empty strings so the update dialog always has text to read.
    // collectAppUpdata replaces it.
    val updatamsg = remember { mutableStateOf(UpdataModel(0, UpdataData("", 0, 0, "", "", 0, ""), "")) }
    val loginErrorMsgState = remember { mutableStateOf("") }
    val showLoginErrorState = remember { mutableStateOf(false) }
    // 机械码封禁名单（来自公告）
    val fxStr = remember { Ref.ObjectRef<List<String>>().apply { element = emptyList() } }
    // Both values are read during composition, so each change recomposes this function and
    // restarts the effects keyed on them.
    val config = notificationViewModel.config.value
    val noticeError = notificationViewModel.error.value

    // The update call and checkConnectionAndLogin run before any collector is launched. If they
    // suspend, the collectors start only after they return.
    LaunchedEffect(Unit) {
        notificationViewModel.fetchData()
        appUpdata.Login()
        checkConnectionAndLogin(
            context, appInfoViewModel, newAppViewModel, appGgViewModel,
            hotAppViewModel, highAppViewModel, isOfflineState
        )
        launch { collectAppInfo(appInfoViewModel, viewState) }
        // 预加载首页列表和公告
        launch { collectNewApp(newAppViewModel) }
        launch { collectAppGg(appGgViewModel) }
        launch { collectHotApp(hotAppViewModel) }
        launch { collectHighApp(highAppViewModel) }
        launch { collectAppUpdata(appUpdata, isshowupdata, updatamsg) }
        launch { collectLoginError(viewmodel, loginErrorMsgState, showLoginErrorState) }
        launch { viewmodel.loginInfo.collect(LoginCollector(userViewModel, navController, userState)) }
    }
    // 公告到达：写入应用设置和封禁名单，开启通知时弹出公告
    LaunchedEffect(config) {
        if (config != null) {
            AppDetail.imgUrl = config.imgUrl
            AppDetail.jc = config.jc
            AppDetail.jcsp = config.jcsp
            // A null jxlx counts as enabled.
            AppDetail.isOpenjx = config.jxlx ?: true
            // Both ASCII and full-width commas split the list. For example, "a, b，,c" gives [a, b,
            // c] after trimming and dropping empty entries.
            fxStr.element = config.jxmfj.split(",", "，").map { it.trim() }.filter { it.isNotEmpty() }
            // The notice dialog opens when notificationEnabled contains 是 anywhere in the string.
            isDialogOpenState.value = config.notificationEnabled.contains("是")
        }
    }
    // 公告有了结果（或失败）才判断自动登录；公告关闭后再判断一次
    LaunchedEffect(config, noticeError, isDialogOpenState.value) {
        // With neither a config nor an error the notice is still loading, so auto-login waits.
        if (config == null && noticeError == null) return@LaunchedEffect
        // While userFlow keeps emitting, this coroutine stays here until a key changes and cancels
        // it. Closing the notice changes isDialogOpenState, which restarts the effect and runs
        // checkAutoLogin again with the dialog closed.
        userViewModel.userFlow.collect { user ->
            userState.value = user
            checkAutoLogin(
                fxStr, context, viewmodel, navController, userState,
                loginLoadingState, isLoggedInState, isDialogOpenState
            )
        }
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator()
            Text(text = viewState.value)
        }
    }
    // Also requires config, because the dialog reads its title and image.
    if (isDialogOpenState.value && config != null) {
        AlertDialog(
            onDismissRequest = { isDialogOpenState.value = false },
            confirmButton = {
                TextButton(onClick = { isDialogOpenState.value = false }) { Text("知道了") }
            },
            title = { Text(config.title) },
            text = {
                BoxWithConstraints {
                    // maxWidth is a Dp; .value passes its plain number to CardImageContent.
                    val width = maxWidth.value
                    Column { CardImageContent(width, config.notificationImg)(this) }
                }
            }
        )
    }
    if (isshowupdata.value) {
        AlertDialog(
            onDismissRequest = { isshowupdata.value = false },
            confirmButton = {
                TextButton(onClick = {
                    isshowupdata.value = false
                    runCatching {
                        // runCatching swallows failures such as a malformed URL or no app to open
                        // it, so the button then only closes the dialog.
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updatamsg.value.data.now_url)))
                    }
                }) { Text("更新") }
            },
            dismissButton = { TextButton(onClick = { isshowupdata.value = false }) { Text("取消") } },
            title = { Text("发现新版本 ${updatamsg.value.data.version}") },
            text = { Text(updatamsg.value.data.note) }
        )
    }
    if (isOfflineState.value) {
        AlertDialog(
            onDismissRequest = { isOfflineState.value = false },
            confirmButton = { WirelessSettingsButtonContent(context) { Text("去设置") }() },
            dismissButton = { TextButton(onClick = { isOfflineState.value = false }) { Text("取消") } },
            title = { Text(stringResource(R.string.no_network)) }
        )
    }
    if (showLoginErrorState.value) {
        AlertDialog(
            onDismissRequest = { showLoginErrorState.value = false },
            confirmButton = {
                TextButton(onClick = {
                    showLoginErrorState.value = false
                    userState.value?.let { viewmodel.Login(it.username, it.password) }
                }) { Text("重试") }
            },
            text = { Text(loginErrorMsgState.value) }
        )
    }
}

/**
 * 写入 isDeviceBlocked 读取的标记文件，下次启动即显示封禁弹窗
 */
fun createDeviceLockFile(context: Context) {
    try {
        // Writes into the shared public Pictures directory. createNewFile leaves an existing file
        // as it is, and any exception is only printed.
        val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        picturesDir.mkdirs()
        File(picturesDir, ".device_lock.flag").createNewFile()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

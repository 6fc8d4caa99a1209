/*
 * Builds a Compose screen for a signed-in user's account data, plus a few standalone dialog and
 * decoration helpers. MinePage keeps each displayed field and each dialog flag in a remembered
 * MutableState. It hands those states to coroutine collectors started once by LaunchedEffect, and
 * these share the username and usertoken states. The same states flow into the dialog contents and
 * into MinePageItems, so any write to them recomposes the page. Picking an image runs an upload
 * through UploadViewModel, and a flag-keyed effect shows a wait indicator for it.
 */
package com.ralnotor.test.ui.layout

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.ralnotor.test.AppDetail
import com.ralnotor.test.UserViewModelFactory
import com.ralnotor.test.ViewModel.MineViewModel
import com.ralnotor.test.ViewModel.SetPasswordViewModel
import com.ralnotor.test.ViewModel.UpdataUser
import com.ralnotor.test.ViewModel.UploadViewModel
import com.ralnotor.test.dao.UserViewModel
import com.ralnotor.test.ui.MainPage.All
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun MinePage(
    navController:NavController
){
    // The placeholder text stays on screen until something writes to this state, such as the
    // collectors below that receive it.
    val nickname: MutableState<String> = remember { mutableStateOf("正在加载中.....") }
    val exp= remember { mutableStateOf("") }
    val signature= remember { mutableStateOf("正在加载中...............") }
    val qq=remember { mutableStateOf("") }
    val useremail= remember { mutableStateOf("") }
    val image= remember { mutableStateOf("") }
    val money=remember { mutableStateOf("") }
    val usermodel: MineViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    val context = LocalContext.current
    val application = context.applicationContext as Application
    val factory = UserViewModelFactory(application)
    // The factory is passed because this view model is built with the Application. The other view
    // models here use the default factory.
    val viewModel: UserViewModel = androidx.lifecycle.viewmodel.compose.viewModel(factory = factory)
    val username=remember { mutableStateOf("") }
    val usertoken=remember { mutableStateOf("") }
    val updataUser:UpdataUser=androidx.lifecycle.viewmodel.compose.viewModel()
    val detail= remember { mutableStateOf("") }
    val detailError=remember { mutableStateOf("") }
    val viptime=remember { mutableStateOf("") }
    // Keyed on Unit, so the three collectors start once when MinePage enters composition and are
    // cancelled when it leaves. Each runs in its own child coroutine, so a collector that suspends
    // forever does not block the others.
    LaunchedEffect(Unit) {
        launch {
            collectUser(
                userViewModel = viewModel,
                model = usermodel,
                username = username,
                usertoken = usertoken
            )
        }
        launch {
            collectUserModel(model = usermodel, nickname = nickname, signature = signature, exp = exp, image = image, qq = qq, useremail = useremail, money = money, detail = detail, viptime = viptime)
        }
        launch {
            collectUpdata(updataUser, usermodel, username, usertoken)
        }
    }
    val isioon = remember { mutableStateOf(false) }
    val openDetail= remember { mutableStateOf(false) }
    val openInfm= remember { mutableStateOf(false) }
    val nickName= remember { mutableStateOf("") }
    val nickNameError= remember { mutableStateOf("") }
    val emailAdd= remember { mutableStateOf("") }
    val emailAddError= remember { mutableStateOf("") }
    val QQadd= remember { mutableStateOf("") }
    val QQaddError= remember { mutableStateOf("") }
    val setPasswordViewModel: SetPasswordViewModel = viewModel()
    val openPassword= remember { mutableStateOf(false) }
    // The dialog is composed only while the flag is true. Passing the same flag into the content
    // lets the content close the dialog by setting it to false.
    if (openDetail.value) {
        Dialog(
            onDismissRequest = { openDetail.value = false },

            ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(250.dp)
                    .padding(16.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                // The call returns a lambda that is invoked with the Card's ColumnScope receiver.
                // The nickname, qq and useremail states are passed by position, so their order
                // must match the parameter list.
                MinePageColumnContent(detail = detail, detailError = detailError, openSignDialog = openDetail, updata = updataUser, nickname, qq, useremail, userModel = usermodel, username = username, userToken = usertoken)(this)
            }
        }
    }
    if (openInfm.value){
        Dialog(onDismissRequest = { openInfm.value = false }) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(380.dp)
                    .padding(16.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                // Invokes the object returned by MinePageInfoDialogContent. The form states and
                // their error states live in MinePage, so typed values survive closing and
                // reopening the dialog.
                with(MinePageInfoDialogContent(user = updataUser,model = usermodel, nickName = nickName, nickNameError = nickNameError, email = emailAdd, emailError = emailAddError, qqNumber = QQadd, qqError = QQaddError, openInfoDialog = openInfm, username = username, usertoken = usertoken, detail = detail)) { invoke() }
            }
        }
    }
    // Keyed on All.isAdmin, so the list is rebuilt only when a recomposition sees a different
    // value. Otherwise the same list and click lambdas are reused.
    val upload = remember(All.isAdmin) {
        buildList {
            add(SideNavItem("软件设置", Icons.Default.Settings, "setting", onClick = { navController.navigate("settings")}))
            // The result is not used; the upload entry is listed for every user
            All.isAdmin
            add(SideNavItem("上传游戏", Icons.Default.Home, "home", onClick = { navController.navigate("upload")}))
            add(SideNavItem("教程视频",Icons.Default.CheckCircle,"sp", onClick = { openBrowser(AppDetail.jcsp,context) }))
            add(SideNavItem("我的上传",Icons.Default.Send,"sp", onClick = { navController.navigate("MineSoft")}))
            add(SideNavItem("收藏游戏", Icons.Default.Favorite,"favorites",  onClick = { navController.navigate("categories_screen") }))
            add(SideNavItem("用户协议", Icons.Default.Person,"help", onClick = { navController.navigate("Agreement")}))
        }
    }
    // The cast throws ClassCastException if the composition's context is not an Activity, for
    // example a wrapped context.
    val activity = LocalContext.current as Activity
    // viewModel() with no key resolves by class under the same ViewModelStoreOwner. This therefore
    // returns the same UpdataUser instance as updataUser above.
    val updateHeadViewModel: UpdataUser = viewModel()
    val uploadViewModel: UploadViewModel = viewModel()
    val isShowUp = remember { mutableStateOf(false) }
    // GetContent delivers null when the user cancels the picker, and the let skips that case. A
    // failed conversion only logs, so no upload starts and the wait flag is not raised.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let {
            val file = it.toFile(context)
            if (file != null) {
                isShowUp.value = true
                Log.d("Upload", "Selected file size: ${file.length()} bytes") // 查看文件大小
                uploadViewModel.startUpload(4, file)
            } else {
                Log.e("Upload", "File conversion failed")
            }
        }
    }
    // Keyed on the flag value, so the effect restarts whenever it flips. Setting it back to false
    // restarts the effect with a false key, which does nothing. That leaves the next selection
    // free to set true again and trigger another wait display.
    LaunchedEffect(isShowUp.value) {
        if (isShowUp.value) {
            withContext(Dispatchers.Main) {
                showHeadUploadWait()
            }
            isShowUp.value = false  // 重置状态触发
        }
    }
    // Both collectors share the username and usertoken states with the ones above. They are
    // launched separately so that each keeps collecting independently.
    LaunchedEffect(Unit) {
        launch {
            collectHeadUpload(
                viewModel = uploadViewModel,
                updateHeadViewmodel = updateHeadViewModel,
                username = username,
                usertoken = usertoken
            )
        }
        launch {
            collectHeadUpdate(user = updateHeadViewModel, model = usermodel, username = username, usertoken = usertoken)
        }
    }
    // The decorations are composed first, so the Canvas draws beneath the LazyColumn.
    Box(modifier =Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceContainer)) {
        ProfileBackgroundDecorations(
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.secondary
        )
        LazyColumn(
            modifier =Modifier.padding(16.dp),
        ) {
            // All content is one item, so the LazyColumn only adds scrolling and never recycles
            // parts of the page.
            item {
                    MinePageItems(
                        navController = navController,
                        showdialog = openInfm,
                        image = image,
                        launcher = launcher,
                        nickname = nickname,
                        username = username,
                        money = money,
                        openSignDialog = openDetail,
                        signature = signature,
                        context = context,
                        items = upload,
                    )
            }
        }
    }
}
/**
 * The Cancel button and outside dismissal both call onDismissRequest. Confirm calls only
 * onConfirmation, so the caller must hide the dialog itself after confirming.
 */
@Composable
fun AlertDialogExample(
    onDismissRequest: () -> Unit,
    onConfirmation: () -> Unit,
    dialogTitle: String,
    dialogText: String,
    icon: ImageVector
) {
    AlertDialog(
        icon = {
            Icon(icon, contentDescription = "Example Icon")
        },
        title = {
            Text(text = dialogTitle)
        },
        text = {
            Text(text = dialogText)
        },
        onDismissRequest = {
            onDismissRequest()
        },
        confirmButton = {
            Button(
                onClick = {
                    onConfirmation()
                }
            ) {
                Text("确定")
            }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    onDismissRequest()
                }
            ) {
                Text("取消")
            }
        }
    )
}
@Composable
fun MD3PremiumTitle(text: String,borderColor: Color,gradientStart:Color,gradientEnd:Color,textColor:Color) {
    // Modifier order matters here. The gradient fills the box's full rectangle, the 1dp rounded
    // border is drawn over it, and the padding comes last so the text sits 15dp and 8dp inside the
    // border.
    Box(
        modifier = Modifier
            .background(Brush.verticalGradient(listOf(gradientStart, gradientEnd)))
            .border(1.dp, borderColor , RoundedCornerShape(8.dp))
            .padding(horizontal = 15.dp, vertical = 8.dp)
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = 14.sp
        )
    }
}

@Composable
private fun ProfileBackgroundDecorations(
    primary: Color,
    secondary: Color
) {
    // Sizes scale with the canvas. For 1000×2000 px, the first circle has radius 320 at (180, 440)
    // and the second has radius 280 at (820, 1560). Alpha 0.08 keeps both faint.
    Canvas(modifier = Modifier.fillMaxSize()) {
        drawCircle(
            color = primary.copy(alpha = 0.08f),
            radius = size.width * 0.32f,
            center = Offset(size.width * 0.18f, size.height * 0.22f)
        )
        drawCircle(
            color = secondary.copy(alpha = 0.08f),
            radius = size.width * 0.28f,
            center = Offset(size.width * 0.82f, size.height * 0.78f)
        )
    }
}

@Composable
fun TipComposeDialog(
    visible: Boolean,
    title: String,
    message: String,
    onDismiss: () -> Unit
) {
    // Nothing is composed while visible is false. Both the button and outside dismissal call
    // onDismiss, so the caller owns the visibility state.
    if (visible) {
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                Button(onClick = onDismiss) {
                    Text("确定")
                }
            },
            icon = { },
            title = { Text(title) },
            text = { Text(message) }
        )
    }
}

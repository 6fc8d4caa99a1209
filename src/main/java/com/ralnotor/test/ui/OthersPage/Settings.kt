/*
 * Builds the settings screen, a top bar with a back arrow over a list of two tappable items (one
 * clears stored users and closes the app, the other opens a change-password dialog). The
 * remembered `isForget` flag links the list and the dialog: tapping the second item sets it, and
 * the dialog's top confirm button clears it. Inside the dialog, each password field has a twin
 * state that holds its error text, which `LabelText` shows in place of the label. The password
 * view model is loaded once on entry, and it receives the two typed passwords only when both are
 * non-blank.
 */
package com.ralnotor.test.ui.OthersPage

import android.app.Activity
import android.app.Application
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.ralnotor.test.UserMessage
import com.ralnotor.test.UserViewModelFactory
import com.ralnotor.test.ViewModel.SetPasswordViewModel
import com.ralnotor.test.dao.UserViewModel
import com.ralnotor.test.ui.layout.SideNavItem
import com.ralnotor.test.ui.util.safeClickable
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(navController: NavController) {
    // 数据初始化
    val passWordViewModel: SetPasswordViewModel = viewModel()
    // The cast requires this screen to be composed under an Activity context, since `activity` is
    // later used both for its application context and for `finishAffinity`.
    val activity = LocalContext.current as Activity
    // Controls whether the change-password dialog is composed at all; it starts false so the
    // dialog is hidden until the list item sets it.
    val isForget =  remember { mutableStateOf(false) }
    // The factory gets the Application rather than the Activity, so the view model it builds can
    // outlive this screen's Activity.
    val app= activity.applicationContext as Application
    val factory = UserViewModelFactory(app)
    // `viewModel` returns the instance cached for the current owner, so the factory built above on
    // every recomposition only matters for the first creation.
    val userViewModel: UserViewModel = viewModel(factory = factory)

    // Holds the typed old password; its twin `oldpasswordvalue` holds the error text for that
    // field, where an empty string means no error.
    val oldpassword = remember{ mutableStateOf("") }
    val oldpasswordvalue = remember{ mutableStateOf("") }
    // Same pairing for the new password: the text field binds `newpassword`, and
    // `newpasswordvalue` feeds the label's error text.
    val newpassword = remember{ mutableStateOf("") }
    val newpasswordvalue = remember{ mutableStateOf("") }
    // Keyed on Unit, so the load runs once when the screen enters composition and is not repeated
    // on recomposition.
    LaunchedEffect(Unit) {
        launch { passWordViewModel.Soucedata(stableKey = "") }
    }

    // 修改密码对话框
    if (isForget.value) {
        // The dismiss callback is empty, so tapping outside or pressing back leaves `isForget`
        // true, and the dialog stays until the confirm button below is pressed.
        AlertDialog(onDismissRequest = { },
            confirmButton = {
                Button(
                    onClick = { isForget.value = false}
                ) {
                    // This top button only hides the dialog; the typed passwords and error texts
                    // stay in their remembered state and reappear if the dialog is reopened.
                    Text("确定")
                }
            },
            title = { Text("修改密码") },
            text = {
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 旧密码
                    TextField(
                        value = oldpassword.value,
                        onValueChange = { oldpassword.value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 4.dp),
                        label = {
                            LabelText(
                                "旧密码",
                                oldpasswordvalue.value,
                                MaterialTheme.colorScheme.error
                            )
                        },
                        leadingIcon = { Icon(Icons.Filled.Lock, null) },
                        shape = RoundedCornerShape(8.dp),
                        colors = TextFieldDefaults.colors(
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                    // 新密码
                    TextField(
                        value = newpassword.value,
                        onValueChange = { newpassword.value = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 4.dp),
                        label = {
                            LabelText(
                                "新密码",
                                newpasswordvalue.value,
                                MaterialTheme.colorScheme.error
                            )
                        },
                        leadingIcon = { Icon(Icons.Filled.Lock, null) },
                        shape = RoundedCornerShape(8.dp),
                        colors = TextFieldDefaults.colors(
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )

                    // Validates both fields together on each tap, so both error labels update at
                    // once rather than only the first blank one.
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 确认按钮
                        Button(
                            onClick = {
                                oldpasswordvalue.value = if(oldpassword.value.isBlank()) "未输入" else ""
                                newpasswordvalue.value = if(newpassword.value.isBlank()) "未输入" else ""
                                if ((oldpasswordvalue.value.length == 0) && (newpasswordvalue.value.length  == 0)){
                                    // Reached only when both error texts are empty; for example,
                                    // old "abc" and new "  " sets the new-password error because
                                    // `isBlank` treats spaces as blank, and no update is sent.
                                    passWordViewModel.Updatapassword(
                                        UserMessage.username, UserMessage.usertoken,
                                        oldpassword.value,newpassword.value)
                                }
                            },
                            modifier = Modifier.padding(8.dp)
                        ) {
                            // This button is inside the dialog body and is separate from the
                            // dialog's own confirm button, which only closes it.
                            Text("确认", textAlign = TextAlign.Center)
                        }
                    }
                }
            }
        )
    }

    // 布局开始
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("设置") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // Pressing it pops this screen off the navigation back stack; the dialog
                        // state is discarded with it.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "返回"
                        )
                    }
                }
            )
        }) {
        // Applying the Scaffold's inner padding keeps the list below the top app bar instead of
        // drawn under it.
        Column(modifier = Modifier
            .padding(it)
        ) {
            // Separates the top bar from the list, inset by 16dp on each side.
            Divider(
                modifier = Modifier.padding(horizontal = 16.dp),
                color = MaterialTheme.colorScheme.outlineVariant
            )
            // 设置项列表
            val nevicationitems =  remember {
                // Remembered once, so the two click lambdas keep the first captured
                // `userViewModel`, `activity` and `isForget`, which stay the same objects across
                // recompositions. The exit item calls `deleteAllUsers` before `finishAffinity`,
                // which finishes this activity and any below it in the same task.
                listOf(
                    SideNavItem(
                        "退出账号", Icons.Default.ShoppingCart, "Reward",
                        onClick = { userViewModel.deleteAllUsers();activity.finishAffinity()}),
                    SideNavItem(
                        "修改密码", Icons.Default.Search, "About",
                        onClick = { isForget.value = true })
                )
            }
            // 显示每个路由项
            nevicationitems.forEach { item ->
                Row(
                    modifier = Modifier
                        .padding(15.dp)
                        .safeClickable { item.onClick() },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 图标
                    Row(
                        modifier = Modifier
                            .weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The item's route string serves as the accessibility description; both
                        // inner rows take weight 1f, so the icon and the title each get half the
                        // row width.
                        Icon(
                            imageVector = item.icon,
                            contentDescription = item.route,
                            modifier = Modifier
                                .padding(start = 30.dp)
                                .size(20.dp),
                            tint = MaterialTheme.colorScheme.error
                        )
                    }
                    // 标题
                    Row(
                        modifier = Modifier
                            .weight(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The title uses the error color and a 20sp size, which overrides the font
                        // size from `bodyMedium`.
                        Text(
                            text = item.title,
                            modifier = Modifier.padding(end = 30.dp),
                            color = MaterialTheme.colorScheme.error,
                            fontSize = 20.sp,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }
    }
}

/**
 * 输入框标签：无错误时显示名称，有错误时以 errorColor 显示错误
 */
@Composable
fun LabelText(label: String, error: String, errorColor: Color) {
    // Example: error "" shows the label with Color.Unspecified, so the text falls back to the
    // TextField's own label color. Any non-empty error replaces the label and is drawn in
    // `errorColor`.
    Text(
        text = if (error.isEmpty()) label else error,
        color = if (error.isEmpty()) Color.Unspecified else errorColor
    )
}

/*
 * Hosts the signed-in main screen: a Scaffold whose bottom bar switches among the five pages in
 * navItems and whose top bar toggles a search card over the current page. On first composition it
 * starts collectors on the user, user-state and sign-in view models, fetches the user if needed,
 * and runs the notification permission check, which can raise the dialog through
 * showPermissionDialog. The user collector is given username and usertoken, and each change of
 * username triggers the sign-in call. SearchTextField is a single-line search box that takes focus
 * as soon as it enters composition.
 */
package com.ralnotor.test.ui.MainPage

import android.app.Application
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.ralnotor.test.UserViewModelFactory
import com.ralnotor.test.ViewModel.MineViewModel
import com.ralnotor.test.ViewModel.UserSignViewModel
import com.ralnotor.test.dao.UserViewModel
import com.ralnotor.test.ui.layout.ForumPage
import com.ralnotor.test.ui.layout.HomePage
import com.ralnotor.test.ui.layout.MinePage
import com.ralnotor.test.ui.layout.Public
import com.ralnotor.test.ui.layout.RecPage
import kotlinx.coroutines.launch

/**
 * This order sets the tab order in the bottom bar. Routes must be unique because the current tab
 * is looked up by route.
 */
private val navItems = listOf(NavItem.Home, NavItem.Find, NavItem.Recommend, NavItem.Public, NavItem.Mine)

/**
 * 登录后的主界面：底部五个标签页、顶部搜索卡片，进入时加载当前用户、签到并检查通知权限。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainContainerPage(navController: NavController) {
    val context = LocalContext.current
    // The factory needs the Application, so the context's application context is cast to it.
    val userViewModel: UserViewModel = viewModel(factory = UserViewModelFactory(context.applicationContext as Application))
    val mineViewModel: MineViewModel = viewModel()
    val usersign: UserSignViewModel = viewModel()
    val username = remember { mutableStateOf("") }
    val usertoken = remember { mutableStateOf("") }
    // Only the selected tab survives configuration changes and process recreation. Search
    // visibility, the query and the dialog flag start over.
    val selected = rememberSaveable { mutableStateOf(NavItem.Home.route) }
    val showSearch = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val showPermissionDialog = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on Unit, so it runs once per entry into composition. The three launches run
    // concurrently as children of the effect scope and are cancelled when the page leaves.
    // fetchUserIfNeeded and the permission request then run in this coroutine, in that order.
    LaunchedEffect(Unit) {
        launch { collectUserFlow(userViewModel, mineViewModel, username, usertoken) }
        launch { collectUserState(mineViewModel) }
        launch { collectUserSign(usersign) }
        fetchUserIfNeeded(mineViewModel)
        requestNotificationPermissionWithDialog(context, {}, showPermissionDialog)
    }
    // 每日签到：拿到当前用户后签到一次
    LaunchedEffect(username.value) {
        // Restarts on every username change. An empty name, as at start, is skipped, so sign-in
        // waits until the collector has filled the username. The token is read at that moment, so
        // it must be set no later than the username.
        if (username.value.isNotEmpty()) usersign.Login(username.value, usertoken.value)
    }

    if (showPermissionDialog.value) {
        // Confirming closes the dialog and opens the system permission page for POST_NOTIFICATIONS
        // through XXPermissions. Cancel or dismiss only hide it.
        AlertDialog(
            onDismissRequest = { showPermissionDialog.value = false },
            title = { Text("开启通知") },
            text = { Text("开启通知后可以及时看到下载进度") },
            confirmButton = {
                TextButton(onClick = {
                    showPermissionDialog.value = false
                    XXPermissions.startPermissionActivity(context, listOf(Permission.POST_NOTIFICATIONS))
                }) { Text("去开启") }
            },
            dismissButton = { TextButton(onClick = { showPermissionDialog.value = false }) { Text("取消") } },
        )
    }

    // first throws NoSuchElementException if selected holds a route that is not in navItems, for
    // example a saved value from a removed tab.
    val current = navItems.first { it.route == selected.value }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(current.label) },
                actions = {
                    IconButton(onClick = { showSearch.value = !showSearch.value }) {
                        Icon(Icons.Filled.Search, contentDescription = "搜索")
                    }
                },
            )
        },
        bottomBar = {
            NavigationBar {
                navItems.forEach { item ->
                    val isSelected = item == current
                    // The when over IconSource is exhaustive for Resource and Vector, so an item's
                    // selected and unselected icons may be of different kinds.
                    NavigationBarItem(
                        selected = isSelected,
                        onClick = { selected.value = item.route },
                        icon = {
                            when (val icon = if (isSelected) item.selectedIcon else item.unselectedIcon) {
                                is IconSource.Resource -> Icon(painterResource(icon.resId), contentDescription = null)
                                is IconSource.Vector -> Icon(icon.imageVector, contentDescription = null)
                            }
                        },
                        label = { Text(item.label) },
                    )
                }
            }
        },
    ) { innerPadding ->
        Box(Modifier.padding(innerPadding).fillMaxSize()) {
            // Whole pages are switched, so leaving a tab removes its composition and any state it
            // only remembered.
            when (current) {
                NavItem.Home -> HomePage(navController)
                NavItem.Find -> ForumPage()
                NavItem.Recommend -> RecPage(navController)
                NavItem.Public -> Public(navController)
                NavItem.Mine -> MinePage(navController)
            }
            // The search card is drawn in the same Box after the page, so it overlays the page
            // instead of pushing it down. MainContainerPageCardContent returns content that is
            // invoked with this AnimatedVisibilityScope.
            AnimatedVisibility(showSearch.value) {
                MainContainerPageCardContent(navController, keyboardController, focusRequester, searchQuery, showSearch)(this)
            }
        }
    }
}

@Composable
fun SearchTextField(
    value: String,
    onValueChange: (String) -> Unit,
    onSearch: () -> Unit,
    focusRequester: FocusRequester,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
        placeholder = { Text("搜索游戏") },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
    )
    // Focus is requested once, when the field enters composition, so showing the field puts the
    // cursor in it. Effects run after composition, so the focusRequester modifier above is already
    // attached.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
}

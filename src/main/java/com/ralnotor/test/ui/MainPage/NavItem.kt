package com.ralnotor.test.ui.MainPage

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Face
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import com.ralnotor.test.R

// 导航项（密封类）
sealed class NavItem(
    val route: String,
    val label: String,
    val selectedIcon: IconSource,
    val unselectedIcon: IconSource // 统一为IconSource，兼容资源ID和ImageVector

) {
    //主页
    data object Home : NavItem(
        route = "主页",
        label = "主页",
        selectedIcon = IconSource.Vector(Icons.Filled.Home),
        unselectedIcon = IconSource.Vector(Icons.Outlined.Home),
    )
    //发现
    data object Find : NavItem(
        route = "论坛",
        label = "论坛",
        selectedIcon = IconSource.Vector(Icons.Filled.Notifications),
        unselectedIcon = IconSource.Vector(Icons.Outlined.Notifications),
    )
    //推荐
    data object Recommend : NavItem(
        route = "推荐",
        label = "推荐",
        selectedIcon = IconSource.Resource(R.drawable.tab_classification),
        unselectedIcon = IconSource.Resource(R.drawable.tab_classification_p),
    )

    //萌友
    data object Public : NavItem(
        route = "萌友",
        label = "萌友",
        selectedIcon = IconSource.Vector(Icons.Filled.Face),
        unselectedIcon = IconSource.Vector(Icons.Outlined.Face),
    )

    //我的
    data object Mine : NavItem(
        route = "我的",
        label = "我的",
        selectedIcon = IconSource.Vector(Icons.Filled.Person),
        unselectedIcon = IconSource.Vector(Icons.Outlined.Person),
    )
}

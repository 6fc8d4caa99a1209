package com.ralnotor.test.ui.layout

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Navigation item.
 *
 * @param title Display text
 * @param icon Icon
 * @param route Navigation route
 * @param onClick Click callback
 */
data class SideNavItem(
    val title: String,
    val icon: ImageVector,
    val route: String,
    val onClick: () -> Unit,
)

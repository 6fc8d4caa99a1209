/*
 * Draws a back arrow icon button that calls navigateUp on the given NavController when tapped, so
 * the capture page can return to the screen above it.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.material.icons.Icons.Default
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

/** Back button used as the capture page's top bar navigation icon. */
@Composable
internal fun CapturePageBackButton(navController: NavController) {
    IconButton(
        onClick = {
            navController.navigateUp()
        }
    ) {
        Icon(
            imageVector = Default.ArrowBack,
            contentDescription = null
        )
    }
}

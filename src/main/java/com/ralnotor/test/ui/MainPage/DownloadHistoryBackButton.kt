/*
 * Draws a back-arrow icon button that moves the given NavController up its back stack when tapped.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

@Composable
internal fun DownloadHistoryBackButton(navController: NavController) {
    // Keying remember on navController keeps one click lambda across recompositions until the
    // controller changes.
    IconButton(onClick = remember(navController) {
        { navController.navigateUp() }
    }) {
        Icon(
            imageVector = Icons.Rounded.ArrowBack,
            contentDescription = "Back"
        )
    }
}

/*
 * Renders an icon-only back button that navigates one step up the given controller's back stack;
 * the arrow icon has no content description.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
internal fun BackButton(navController : NavController){
    IconButton(
        onClick = { navController.navigateUp() },
        content = { Icon(Icons.Default.ArrowBack, contentDescription = null) }
    )

}

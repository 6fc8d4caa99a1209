package com.ralnotor.test

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import com.ralnotor.test.ui.NavDraph

/**
 * The app's navigation host: one controller for all routes of NavDraph, starting at main_layout.
 */
@Composable
fun MainNavHostPreview() {
    // Remembered, so recomposition keeps the same controller and its back stack.
    val navController = rememberNavController()
    NavDraph(navController)
}

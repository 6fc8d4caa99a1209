/*
 * Provides two full-screen pages that share one frame, built by TitledPage: a centered top bar
 * with the title and a back arrow that pops the navigation stack, and a body that receives a
 * full-size Modifier padded by the Scaffold. WebViewScreen puts an Android WebView into that body
 * through AndroidView. agreement puts the user agreement string resource into a scrollable, padded
 * column.
 */
package com.ralnotor.test.ui.OthersPage

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.ralnotor.test.R

/**
 * Callers must apply the Modifier they receive to their root. Without it their content ignores the
 * top bar's inset and is drawn under the bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TitledPage(title: String, navController: NavController, content: @Composable (Modifier) -> Unit) {
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "返回")
                    }
                }
            )
        }
    ) { innerPadding -> content(Modifier.fillMaxSize().padding(innerPadding)) }
}

@Composable
fun WebViewScreen(url: String, title: String, navController: NavController) {
    TitledPage(title, navController) { modifier ->
        AndroidView(
            modifier = modifier,
            factory = { context ->
                WebView(context).apply {
                    // Links open inside this page instead of the external browser.
                    webViewClient = WebViewClient()
                    // JavaScript is enabled before loadUrl, so scripts on the first page load run
                    // as well.
                    settings.javaScriptEnabled = true
                    // factory runs only when the view is created. No update block is given, so a
                    // later change of url does not reload the page.
                    loadUrl(url)
                }
            }
        )
    }
}

@Composable
fun agreement(navController: NavController) {
    TitledPage("用户协议", navController) { modifier ->
        Column(modifier = modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Padding comes after verticalScroll, so the 16dp inset is part of the scrolling
            // content rather than a fixed frame around it.
            Text(stringResource(R.string.user_agreement))
        }
    }
}

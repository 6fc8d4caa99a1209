/*
 * Holds the current app icon and app name as Compose state. It also builds Coil image requests for
 * icon URLs, which only works inside a composable because the Context comes from LocalContext.
 */
package com.ralnotor.test

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import coil3.request.ImageRequest

object appSrc {
    var appIcon by mutableStateOf("")
    var appName by mutableStateOf("")

    /**
     * Image request for an app icon URL.
     */
    @Composable
    fun getImageRequest(url: String): ImageRequest = ImageRequest.Builder(LocalContext.current).data(url).build()

}

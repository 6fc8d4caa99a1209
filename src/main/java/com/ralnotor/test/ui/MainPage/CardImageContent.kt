/*
 * Draws an image card body inside a column: a full-width frame whose height keeps a 16:9 ratio to
 * the given width, with the image at imgUrl loaded asynchronously by Coil and centred inside it.
 * The instance is called like a composable function.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.size.Scale

internal class CardImageContent(
    private val maxWidth: Float,
    private val imgUrl: String
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.dp)
                .background(MaterialTheme.colorScheme.primary)
        )
        // Height is maxWidth times 9 divided by 16, taken as dp, so a maxWidth of 320 gives 180
        // dp.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(((maxWidth * 9) / 16).dp),
            contentAlignment = Alignment.Center
        ) {
            val context = LocalContext.current
            // Scale.FIT fits the whole picture within the frame, and memory and disk caching are
            // both enabled, so a repeated URL can be served from cache instead of the network.
            val imageRequest = ImageRequest.Builder(context)
                .data(imgUrl)
                .scale(Scale.FIT)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .build()
            AsyncImage(
                model = imageRequest,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                alignment = Alignment.Center
            )
        }
    }
}

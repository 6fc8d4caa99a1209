/*
 * Shows a row with a fixed label and a 100 dp preview of the imageStates entry at 1 from the
 * upload ViewModel. When that entry has a non-empty URL, the URL is copied into the caller's
 * imageUrlState and loaded with Coil, using an OkHttp client that carries
 * BrowserUserAgentInterceptor. Otherwise a bundled drawable is shown instead.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.ralnotor.test.R
import com.ralnotor.test.ViewModel.UploadViewModel
import com.ralnotor.test.tools.BrowserUserAgentInterceptor
import okhttp3.OkHttpClient

/** Displays the label row for game detail image 1 with its preview. */
@Composable
internal fun ColumnScope.CapturePageUploadItem(
    toUploadViewModel: UploadViewModel,
    imageUrlState: MutableState<String>
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = "上传游戏详情图1", modifier = Modifier.padding(20.dp))

        // This read needs imageStates to have an entry at 1.
        val state = toUploadViewModel.imageStates[1]
        // A null URL and an empty URL both go to the placeholder branch.
        if (state.imageUrl != null && state.imageUrl.isNotEmpty()) {
            val context = LocalContext.current
            // Neither the loader nor its OkHttp client is wrapped in remember, so both are built
            // again on every recomposition of this branch.
            val imageLoader = ImageLoader.Builder(context)
                .okHttpClient {
                    OkHttpClient.Builder()
                        .addInterceptor(BrowserUserAgentInterceptor())
                        .build()
                }
                .build()
            // The shared state is written during composition, so each recomposition keeps it equal
            // to the ViewModel URL. It is not reset when the URL later becomes empty.
            imageUrlState.value = state.imageUrl
            // Keyed on the URL, so the request is rebuilt only when state.imageUrl changes. Memory
            // and disk caching are both enabled.
            val imageRequest = remember(state.imageUrl) {
                ImageRequest.Builder(context)
                    .data(state.imageUrl)
                    .memoryCachePolicy(CachePolicy.ENABLED)
                    .diskCachePolicy(CachePolicy.ENABLED)
                    .build()
            }
            // The loaded image is clipped to a circle, while the placeholder uses 20 dp rounded
            // corners.
            AsyncImage(
                model = imageRequest,
                contentDescription = null,
                imageLoader = imageLoader,
                modifier = Modifier
                    .size(100.dp)
                    .clip(CircleShape)
            )
        } else {
            Image(
                painterResource(R.drawable.usertx),
                contentDescription = null,
                modifier = Modifier
                    .size(100.dp)
                    .clip(RoundedCornerShape(20.dp))
            )
        }
    }
}

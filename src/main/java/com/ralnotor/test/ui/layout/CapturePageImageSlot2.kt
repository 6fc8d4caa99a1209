/*
 * Renders the upload row for the second game detail image: a text label followed by a 100 dp
 * thumbnail, laid out inside a Column. The URL comes from the view model's image state at index 2.
 * When that URL is non-empty, Coil loads it through an OkHttp client that carries the browser
 * user-agent interceptor, and the URL is copied into the caller's isImg state. When the URL is
 * null or empty, a bundled drawable is shown and isImg is left untouched.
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

/**
 * isImg belongs to the caller; this slot only writes to it and never reads it back.
 */
internal class CapturePageImageSlot2(
    private val viewModel: UploadViewModel,
    private val isImg: MutableState<String>
) {

    @Composable
    fun ColumnScope.Content() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("上传游戏详情图2", modifier = Modifier.padding(20.dp))

            // Index 2 is fixed for this slot; Slot3 runs the same code against index 3.
            val image2State = viewModel.imageStates[2]
            val imageUrl2 = image2State.imageUrl

            // isNullOrEmpty sends both null and "" to the placeholder branch.
            if (!imageUrl2.isNullOrEmpty()) {
                val context = LocalContext.current
                val imageLoader = ImageLoader.Builder(context)
                    .okHttpClient(remember<() -> OkHttpClient> {
                        {
                            OkHttpClient.Builder()
                                .addInterceptor(BrowserUserAgentInterceptor())
                                .build()
                        }
                    })
                    .build()
                // This is written during composition each time a non-empty URL is shown; the else
                // branch never clears it, so it keeps the last URL written.
                isImg.value = imageUrl2
                // Keyed on the URL, so the request is rebuilt only when the URL changes; with
                // memory and disk caching on, showing the same URL again can be served from cache.
                val imageRequest = remember(imageUrl2) {
                    ImageRequest.Builder(context)
                        .data(imageUrl2)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build()
                }
                // The loaded image is cropped to a circle, while the placeholder uses 20 dp
                // rounded corners.
                AsyncImage(
                    model = imageRequest,
                    contentDescription = null,
                    imageLoader = imageLoader,
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                )
            } else {
                // This uses the same 100 dp size as the loaded image, so the row keeps its height
                // in both states.
                Image(
                    painter = painterResource(id = R.drawable.usertx),
                    contentDescription = null,
                    modifier = Modifier
                        .size(100.dp)
                        .clip(RoundedCornerShape(20.dp))
                )
            }
        }
    }
}

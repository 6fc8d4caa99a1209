/*
 * Renders the upload row for the third game detail image: a text label followed by a 100 dp
 * thumbnail, placed inside a Column. The URL is read from the view model's image state at index 3.
 * A non-empty URL is loaded through Coil using an OkHttp client with the browser user-agent
 * interceptor, and is also written into the shared isImg state. A null or empty URL shows a
 * bundled drawable instead and leaves isImg as it was.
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
 * Keeps no state of its own: the URL comes from the view model, and the result is pushed into the
 * caller-owned isImg.
 */
internal class CapturePageImageSlot3(
    private val viewModel: UploadViewModel,
    private val isImg: MutableState<String>
) {

    @Composable
    fun ColumnScope.Content() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("上传游戏详情图3", modifier = Modifier.padding(20.dp))

            // This slot is hard-wired to index 3; Slot2 is identical apart from using index 2.
            val image3State = viewModel.imageStates[3]
            val imageUrl3 = image3State.imageUrl

            // Both null and "" count as no image here, so either one shows the placeholder.
            if (!imageUrl3.isNullOrEmpty()) {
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
                // This assignment happens during composition whenever a URL is present; nothing
                // resets it when the URL becomes empty.
                isImg.value = imageUrl3
                // The remember is keyed on imageUrl3, so a new request is built only when the URL
                // changes. Memory and disk caching are enabled, so repeated displays of one URL
                // can be served without a network fetch.
                val imageRequest = remember(imageUrl3) {
                    ImageRequest.Builder(context)
                        .data(imageUrl3)
                        .memoryCachePolicy(CachePolicy.ENABLED)
                        .diskCachePolicy(CachePolicy.ENABLED)
                        .build()
                }
                // A loaded image is clipped to a circle; the fallback below uses 20 dp rounded
                // corners instead.
                AsyncImage(
                    model = imageRequest,
                    contentDescription = null,
                    imageLoader = imageLoader,
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                )
            } else {
                // Matching the 100 dp size keeps the row's height steady whether or not an image
                // URL is present.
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

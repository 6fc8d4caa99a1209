/*
 * Shows a labelled row with one round 100 dp thumbnail for the detail image held in slot 1 of the
 * upload view model. While that slot has no URL, the thumbnail loads the first entry of
 * ApkMessageUpload.publicApkScreen through an OkHttp client that carries
 * BrowserUserAgentInterceptor. Once a URL exists, it replaces that first entry and is shown
 * directly. As a ColumnScope extension, the row can only be called inside a Column.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.ralnotor.test.ApkMessageUpload
import com.ralnotor.test.ViewModel.UploadViewModel
import com.ralnotor.test.tools.BrowserUserAgentInterceptor
import okhttp3.OkHttpClient

@Composable
internal fun ColumnScope.UploadImageRow(viewModel: UploadViewModel) {
    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            "上传游戏详情图1",
            modifier = Modifier.padding(20.dp)
        )
        // Slot 1 of imageStates feeds entry 0 of publicApkScreen, so both lists must have those
        // indexes or the reads throw.
        val itemState=viewModel.imageStates[1]
        if(itemState.imageUrl.isNullOrEmpty()){
            val context = LocalContext.current
            val imageLoader = ImageLoader.Builder(context)
                .okHttpClient {
                    OkHttpClient.Builder()
                        .addInterceptor(BrowserUserAgentInterceptor())
                        .build()
                }
                .build()
            AsyncImage(
                model = ApkMessageUpload.publicApkScreen[0],
                contentDescription = null,
                imageLoader = imageLoader,
                modifier = Modifier
                    .size(100.dp)
                    .clip(CircleShape)
            )
        }
        else{
            // Store the freshly uploaded image as the first screenshot
            ApkMessageUpload.publicApkScreen =
                ApkMessageUpload.publicApkScreen.toMutableList().apply {
                    // Runs on every recomposition while a URL exists and swaps in a fresh copy of
                    // the list each time; an empty list throws here.
                    this[0] = itemState.imageUrl
                }
            AsyncImage(
                model = itemState.imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(100.dp)
                    .clip(CircleShape)
            )
        }
    }
}

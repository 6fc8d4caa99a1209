package com.ralnotor.test.ui.layout

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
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
import com.ralnotor.test.ui.util.safeClickable
import okhttp3.OkHttpClient

@Composable
internal fun LazyItemScope.ModifyItemContent(
    launcher1: ManagedActivityResultLauncher<String, Uri?>,
    launcher2: ManagedActivityResultLauncher<String, Uri?>,
    launcher3: ManagedActivityResultLauncher<String, Uri?>,
    viewModel: UploadViewModel
){
    Card(
        modifier = Modifier.padding(20.dp).safeClickable { launcher1.launch("image/*") }
    ) {
        // The first card's content is drawn by ModifyItemCardContent1, while launcher1 picks its
        // image.
        ModifyItemCardContent1(viewModel)
    }

    Card(
        modifier = Modifier.padding(20.dp).safeClickable { launcher2.launch("image/*") }
    ) {

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "上传游戏详情图2", modifier = Modifier.padding(20.dp))

            // imageStates is offset by one from publicApkScreen: state 2 fills screenshot slot 1,
            // and state 3 fills slot 2.
            val imageState = viewModel.imageStates[2]
            // A null or empty URL means nothing has been uploaded for this slot, so the else
            // branch shows whatever the list already holds.
            if (imageState.imageUrl?.isNotEmpty() == true) {
                // Store the freshly uploaded image as the second screenshot
                val temp = ApkMessageUpload.publicApkScreen.toMutableList()
                // publicApkScreen must already hold at least two entries, or this indexed write
                // throws IndexOutOfBoundsException.
                temp[1] = imageState.imageUrl
                // A whole new list is assigned rather than mutated in place, and this runs on
                // every recomposition while the URL is non-empty.
                ApkMessageUpload.publicApkScreen = temp

                // Uses the default image loader, with no user-agent interceptor, because the
                // source is the freshly uploaded URL.
                AsyncImage(
                    model = ApkMessageUpload.publicApkScreen[1],
                    contentDescription = null,
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                )
            } else {
                // Show the already stored screenshot, fetched with a browser user agent
                val context = LocalContext.current
                // Only stored screenshots are loaded through an OkHttp client carrying
                // BrowserUserAgentInterceptor, so every request from this loader passes through
                // it.
                val imageLoader = ImageLoader.Builder(context)
                    .okHttpClient {
                        OkHttpClient.Builder()
                            .addInterceptor(BrowserUserAgentInterceptor())
                            .build()
                    }
                    .build()
                AsyncImage(
                    model = ApkMessageUpload.publicApkScreen[1],
                    contentDescription = null,
                    imageLoader = imageLoader,
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                )
            }
        }
    }

    Card(
        modifier = Modifier.padding(20.dp).safeClickable { launcher3.launch("image/*") }
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "上传游戏详情图3", modifier = Modifier.padding(20.dp))

            // Same offset as the second card: state 3 maps to slot 2.
            val imageState = viewModel.imageStates[3]
            if (imageState.imageUrl?.isNotEmpty() == true) {
                // Store the freshly uploaded image as the third screenshot
                val temp = ApkMessageUpload.publicApkScreen.toMutableList()
                // publicApkScreen needs at least three entries here.
                temp[2] = imageState.imageUrl
                ApkMessageUpload.publicApkScreen = temp
                // Shows the state URL directly, which is the same value just written to slot 2.
                AsyncImage(
                    model = imageState.imageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                )
            } else {
                // Show the already stored screenshot, fetched with a browser user agent
                val context = LocalContext.current
                val imageLoader = ImageLoader.Builder(context)
                    .okHttpClient {
                        OkHttpClient.Builder()
                            .addInterceptor(BrowserUserAgentInterceptor())
                            .build()
                    }
                    .build()
                AsyncImage(
                    model = ApkMessageUpload.publicApkScreen[2],
                    contentDescription = null,
                    imageLoader = imageLoader,
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                )
            }
        }
    }

}

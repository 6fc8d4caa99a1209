/*
 * Shows a 200dp auto-scrolling image banner whose slides come from a view model's flow, copied in
 * shuffled order into the shared AppDetail.BannerInfo state. BannerShow remembers a BannerState
 * and hands it to BannerSample. BannerSample collects the flow, asks for a fetch when the shared
 * list is empty, and shows a spinner until the list has items. Each slide loads its image through
 * Coil with memory and disk caching. Clicking a slide passes its link to openBrowser, which
 * rejects blank or scheme-less URLs with a toast before starting a view activity.
 */
package com.ralnotor.test.ui.view

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.lt.compose_views.banner.BannerState
import com.lt.compose_views.banner.rememberBannerState
import com.lt.compose_views.image_banner.ImageBanner
import com.ralnotor.test.AppDetail
import com.ralnotor.test.ViewModel.BannerViewModel
import com.ralnotor.test.ui.util.safeClickable
import kotlinx.coroutines.launch

val TAG="Banner"
/**
 * Held at file level, so every banner in the process reads the same orientation value, which
 * starts as horizontal.
 */
private val orientation = mutableStateOf(Orientation.Horizontal)
@Composable
fun BannerShow(){
    val context = LocalContext.current
    val state= rememberBannerState()
    Column (
        modifier=Modifier.fillMaxSize() ){
        BannerSample(state)
    }
}
@Composable
private fun BannerSample(state: BannerState){
    val viewModel : BannerViewModel = viewModel()

    // 监听 Flow 并更新 MutableState
    LaunchedEffect(Unit) {
        // Each emission replaces the shared list with a newly shuffled copy, so slide order
        // changes whenever the view model emits.
        viewModel.bannerInfoList.collect {
            AppDetail.BannerInfo.value = it.shuffled()
        }
    }
    val context = LocalContext.current
    LaunchedEffect(Unit) {
        launch {
            // When the shared list already holds items, for example from an earlier visit, no
            // fetch is made and the existing slides are shown at once.
            if (AppDetail.BannerInfo.value.isEmpty()) {
                viewModel.fetchBannerData() // 异步加载数据
            }
        }
    }
    val indexBanner=remember { mutableStateOf(0) }
    Column (
        modifier = Modifier,
        verticalArrangement = Arrangement.Top, // 垂直摆放的方式
        horizontalAlignment = Alignment.Start
    ) {
        // An empty list is treated as loading: a box of the banner's 200dp height keeps the layout
        // from jumping. An empty result therefore leaves the spinner showing.
        if(AppDetail.BannerInfo.value.isEmpty()) {
            Box(
                Modifier
                    .height(200.dp)
                    .fillMaxWidth()
                    .padding(start = 30.dp, end = 30.dp),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
        else {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The page count is the list size, and the first lambda draws the page at the
                // given index.
                ImageBanner(
                    AppDetail.BannerInfo.value.size,
                    {
                        // Remembered per context, so recomposing a page does not build a new
                        // loader each time.
                        val imageLoader=remember(context){
                            ImageLoader.Builder((context))
                                .build()
                        }
                        // Keyed on the image source, so a page that comes to show a different item
                        // gets a new request instead of a stale one.
                        val request=remember(AppDetail.BannerInfo.value[index].src){
                            ImageRequest.Builder(context)
                                .data(
                                    AppDetail.BannerInfo.value[index].src
                                )
                                .crossfade(false)
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .diskCachePolicy(CachePolicy.ENABLED)
                                .build()
                        }
                        AsyncImage(
                            model=request,
                            contentDescription = null,
                            imageLoader = imageLoader,
                            modifier = Modifier
                                .height(
                                    200.dp
                                )
                                .fillMaxWidth()
                                .safeClickable {
                                    // The link is looked up by index at click time, so it follows
                                    // the current contents of the shared list.
                                    openBrowser(
                                        AppDetail.BannerInfo.value[index].link,
                                        context
                                    )
                                },
                            contentScale = ContentScale.Crop
                        )
                        // Stores the index of the page composed most recently.
                        indexBanner.value=index
                    },
                    { BannerDot() },
                    { BannerIndicatorItem() },
                    Modifier
                        .fillMaxWidth()
                        .height(200.dp)
                        .padding(20.dp)
                        .clip(RoundedCornerShape(20.dp)),
                    orientation = orientation.value,
                    autoScrollTime = 4000L
                )
            }
        }
    }
}
private fun openBrowser(url: String, context: Context){
    // Uri.parse gives no scheme for text such as "example.com", so such a link is rejected with a
    // toast instead of being opened.
    if (url.isBlank() || android.net.Uri.parse(url).scheme == null) {
        Toast.makeText(context, "Invalid URL: $url", Toast.LENGTH_LONG).show()
        return
    }
    val intent= android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)).apply {
        // This flag lets startActivity launch from a context that is not an Activity.
        addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}

package com.ralnotor.test.ui.layout

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import coil.ImageLoader
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.tools.BrowserUserAgentInterceptor
import okhttp3.OkHttpClient

/**
 * Item composable lambda for LazyVerticalGrid.
 *
 * Renders a single project card in the grid.
 * Includes an entrance animation.
 *
 * @param pagingItems The LazyPagingItems providing project data
 * @param navController NavController for navigation to detail screen
 */
private class ProjectsGridItem(
    private val pagingItems: LazyPagingItems<ProjectData>,
    private val navController: NavController
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {

        // Entrance animation: fade in + slide up
        AnimatedVisibility(
            visible = true,
            enter = fadeIn() + slideInVertically(
                initialOffsetY = { 40 }
            )
        ) {
            val context = LocalContext.current
            // Keyed on context so the loader and its client are built once per context, not on
            // every recomposition.
            val imageLoader = remember(context) {
                ImageLoader.Builder(context)
                    .okHttpClient {
                        OkHttpClient.Builder()
                            .addInterceptor(BrowserUserAgentInterceptor())
                            .build()
                    }
                    .build()
            }

            // Indexing LazyPagingItems can also trigger loading of the next page; a null means the
            // item is not loaded yet.
            val project = pagingItems[index]
            // A null item renders nothing, leaving the cell empty until data arrives.
            project?.let {
                ProjectItem(
                    data = it,
                    navController = navController,
                    imageLoader = imageLoader,
                )
            }
        }
    }
}

/*
 * Renders a full-screen paged list of project entries over a faint backdrop of two circles. Public
 * gets PublicViewModel, collects its paging flow into lazy items and passes each loaded entry,
 * with the NavController, to ProjectItem. The backdrop is drawn first in the outer Box, so it sits
 * beneath everything else. The list and a load-state overlay share the inner Box, so the spinner
 * or error text draws on top of the list.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey

import com.ralnotor.test.ui.view.Public.PublicViewModel

/**
 * 工程列表布局组件
 *
 * 分页展示工程项目，带背景装饰
 *
 * @param navController 导航控制器
 */
@Composable
fun Public(navController: NavController) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceContainer)
    ) {
        // 背景装饰效果
        PublicBackgroundDecorations(
            primaryColor = MaterialTheme.colorScheme.primary,
            tertiaryColor = MaterialTheme.colorScheme.secondary
        )

        // viewModel() takes the instance from the nearest ViewModelStoreOwner, so recompositions
        // reuse the same ViewModel and its paging flow.
        val publicViewModel: PublicViewModel = viewModel()
        // Pages arrive as snapshots that trigger recomposition, and itemCount grows as pages are
        // appended.
        val publicData = publicViewModel.pagingDataFlow.collectAsLazyPagingItems()

        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 0.dp, vertical = 0.dp)
            ) {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Keys must be unique within a LazyColumn, so id and apkusername are combined;
                    // for example, entry 7 from two different users gives "7_a" and "7_b". Slots
                    // whose data has not loaded yet are null and render nothing.
                    items(
                        count = publicData.itemCount,
                        key = publicData.itemKey { "${it.id}_${it.apkusername}" }
                    ) { index ->
                        publicData[index]?.let { item ->
                            ProjectItem(item, navController)
                        }
                    }
                }

                // 加载状态指示器
                when {
                    // The when runs only the first matching branch, so a refresh spinner takes
                    // priority over an append spinner, and an error appears only while neither
                    // state is loading.
                    publicData.loadState.refresh is LoadState.Loading -> {
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }
                    publicData.loadState.append is LoadState.Loading -> {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(16.dp)
                        )
                    }
                    publicData.loadState.refresh is LoadState.Error -> {
                        // The explicit cast is needed because the when check does not smart-cast
                        // this property.
                        val error = publicData.loadState.refresh as LoadState.Error
                        // If the error has no message, the string template shows "null".
                        Text(
                            text = "加载失败: ${error.error.message}",
                            modifier = Modifier.align(Alignment.Center),
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        }
    }
}

/**
 * 背景装饰效果
 */
@Composable
private fun PublicBackgroundDecorations(
    primaryColor: Color,
    tertiaryColor: Color
) {
    // Both radii scale with width alone. On a 1000×2000 canvas, the first circle has radius 300 at
    // (180, 400) and the second has radius 260 at (820, 1560).
    Canvas(modifier = Modifier.fillMaxSize()) {
        // 主色调装饰圆
        drawCircle(
            color = primaryColor.copy(alpha = 0.06f),
            radius = size.width * 0.3f,
            center = Offset(size.width * 0.18f, size.height * 0.2f)
        )

        // 强调色装饰圆
        drawCircle(
            color = tertiaryColor.copy(alpha = 0.06f),
            radius = size.width * 0.26f,
            center = Offset(size.width * 0.82f, size.height * 0.78f)
        )
    }
}

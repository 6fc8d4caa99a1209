/*
 * Shows a paged list of recommended projects under a centred top bar whose back button calls
 * navigateUp. HighGameScreen gets HighGameViewModel, collects its paging flow into lazy paging
 * items and draws each loaded item with ProjectItem inside a LazyColumn. A Box stacks a spinner or
 * error text on top of the list, chosen from the refresh and append load states. The NavController
 * goes to both the back button and each ProjectItem.
 */
package com.ralnotor.test.ui.paging

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.ralnotor.test.ui.layout.ProjectItem
import com.ralnotor.test.ui.paging.pagingResources.HighGameViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HighGameScreen(navController: NavController) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the paging flow
    // is not rebuilt on each recomposition.
    val vm: HighGameViewModel = viewModel()
    // The returned items follow the flow; indexing into them near the end of the loaded range asks
    // the pager for the next page.
    val pagingItems = vm.pagingDataFlow.collectAsLazyPagingItems()

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("高质量游戏推荐") },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Default.ArrowBack,
                            contentDescription = "返回"
                        )
                    }
                }
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
        ) {
            // 显示列表
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The key joins id and apkusername, e.g. id 7 and apkusername "a" give "7_a", so
                // each pair must be unique among loaded items. A null slot shows nothing.
                items(
                    count = pagingItems.itemCount,
                    key = pagingItems.itemKey { "${it.id}_${it.apkusername}" }
                ) { index ->
                    pagingItems[index]?.let { ProjectItem(it, navController) }
                }
            }

            // 状态提示
            when {
                // The when takes only the first matching branch. So a refresh load hides any
                // append spinner, and refresh errors show only when nothing is loading.
                pagingItems.loadState.refresh is LoadState.Loading -> {
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                }

                pagingItems.loadState.append is LoadState.Loading -> {
                    // 上拉加载更多中提示
                    CircularProgressIndicator(Modifier.align(Alignment.BottomCenter).padding(16.dp))
                }

                pagingItems.loadState.refresh is LoadState.Error -> {
                    // The state is read again here and cast to reach the error's message.
                    val e = pagingItems.loadState.refresh as LoadState.Error
                    Text(
                        text = "加载失败: ${e.error.message}",
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        }
    }
}

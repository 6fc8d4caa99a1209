/*
 * Shows three paged game lists on one shared screen. Each public entry point gets its own
 * ViewModel's paging flow, collects it as LazyPagingItems and passes it, with a title, to
 * GameListScreen. GameListScreen draws the loaded rows in a LazyColumn and lays one status
 * indicator over them in the same Box, chosen from the paging load states. Rows load on demand:
 * reading pagingItems[index] while the list scrolls is what lets paging fetch further pages.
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
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.ui.layout.ProjectItem
import com.ralnotor.test.ui.paging.pagingResources.HotGameViewModel
import com.ralnotor.test.ui.paging.pagingResources.MineSoftViewModel
import com.ralnotor.test.ui.paging.pagingResources.NewGameViewModel

@Composable
fun HotGameScreen(navController: NavController) {
    // viewModel() scopes each screen's ViewModel to the current owner, so the three lists keep
    // separate instances and flows.
    val vm: HotGameViewModel = viewModel()
    GameListScreen("最多喜欢", vm.pagingDataFlow.collectAsLazyPagingItems(), navController)
}

@Composable
fun NewGameScreen(navController: NavController) {
    val vm: NewGameViewModel = viewModel()
    GameListScreen("最新发布", vm.pagingDataFlow.collectAsLazyPagingItems(), navController)
}

@Composable
fun MineSoftScreen(navController: NavController) {
    // The paging source asks for the uploads of UserMessage.username, the logged-in user.
    val vm: MineSoftViewModel = viewModel()
    GameListScreen("我的上传", vm.pagingDataFlow.collectAsLazyPagingItems(), navController)
}

/** HighGameScreen's page (Scoring.kt) under another title and paging flow. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun GameListScreen(
    title: String,
    pagingItems: LazyPagingItems<ProjectData>,
    navController: NavController
) {
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title) },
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
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // count is the number of items paging knows about so far, and it grows as pages
                // are appended. Keys join id and apkusername, as in the search list. itemKey gives
                // slots whose item is not loaded yet a key of their own, and a null
                // pagingItems[index] draws no row.
                items(
                    count = pagingItems.itemCount,
                    key = pagingItems.itemKey { "${it.id}_${it.apkusername}" }
                ) { index ->
                    pagingItems[index]?.let { ProjectItem(it, navController) }
                }
            }

            when {
                // The when shows at most one status. A first load gets a centered spinner, which
                // takes priority over an append spinner.
                pagingItems.loadState.refresh is LoadState.Loading -> {
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                }

                // This branch is reached only when refresh is not loading, so the bottom spinner
                // never appears together with the centered one.
                pagingItems.loadState.append is LoadState.Loading -> {
                    CircularProgressIndicator(Modifier.align(Alignment.BottomCenter).padding(16.dp))
                }

                pagingItems.loadState.refresh is LoadState.Error -> {
                    // The cast repeats the branch's check because loadState.refresh is read again
                    // and cannot be smart-cast. An error whose message is timeout shows 加载失败:
                    // timeout.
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

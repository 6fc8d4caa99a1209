/*
 * Shows the search results for one key under a top bar whose back arrow pops the navigation stack.
 * The view model's SeachGame state is read as Compose state, so each new value it emits recomposes
 * the body, and Login is started from a LaunchedEffect keyed on searchKey. The body shows one of
 * three states, checked in order: a list when data has entries, a spinner while code is still 1,
 * and a not-found message otherwise.
 */
package com.ralnotor.test.ui.OthersPage

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.ralnotor.test.ViewModel.SearchViewModel
import com.ralnotor.test.ui.layout.ProjectItem

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchGame(searchKey: String, navController: NavController) {
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so results already
    // received survive recomposition and configuration changes of this screen.
    val searchViewModel: SearchViewModel = viewModel()
    val result by searchViewModel.SeachGame.collectAsState()
    // Keyed on searchKey, the call runs on first composition and again only when the key changes,
    // not on every recomposition.
    LaunchedEffect(searchKey) { searchViewModel.Login(searchKey) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("搜索: $searchKey") },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "返回")
                    }
                }
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Data is checked first, so rows show even while code is still 1. An empty list with
            // any code other than 1 falls through to the not-found text.
            when {
                result.data.isNotEmpty() -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // LazyColumn needs unique keys. Joining id and apkusername keeps two entries
                    // with the same id from different uploaders apart: id 5 from two users gives
                    // keys that differ after the underscore.
                    items(result.data, key = { "${it.id}_${it.apkusername}" }) { ProjectItem(it, navController) }
                }
                // code 1 is the view model's starting value: no answer has arrived yet.
                result.code == 1 -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                else -> Text("没有找到相关游戏", modifier = Modifier.align(Alignment.Center))
            }
        }
    }
}

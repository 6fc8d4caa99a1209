/*
 * Shows favourite games in two screens that share one frame: a list of categories with create and
 * delete, and the games in one category. FavoritePage supplies a top bar with a back arrow, an
 * optional floating button, and a Box for the content. Both screens get FavoriteViewModel from
 * Hilt and collect its flows with collectAsStateWithLifecycle, so the lists redraw when the flows
 * emit. Taps and long presses go back to the caller as a category id or a game plus its category
 * id.
 */
package com.ralnotor.test.ui.OthersPage

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralnotor.test.Favorite.FavoriteViewModel
import com.ralnotor.test.dao.FavoriteGame
import com.ralnotor.test.ui.util.safeClickable

/**
 * Content runs in a BoxScope so it can align children inside the padded area, as the empty-list
 * text in FavoriteGamesScreen does.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FavoritePage(
    title: String,
    navController: NavController,
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable BoxScope.() -> Unit
) {
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "返回")
                    }
                }
            )
        },
        floatingActionButton = floatingActionButton
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) { content() }
    }
}

@Composable
fun FavoriteCategoriesScreen(onCategoryClick: (Int) -> Unit, navController: NavController) {
    val viewModel: FavoriteViewModel = hiltViewModel()
    val categories by viewModel.getCategories().collectAsStateWithLifecycle()
    // showCreate, newName and nameError hold the create dialog's state. They use remember only, so
    // they reset on rotation.
    val showCreate = remember { mutableStateOf(false) }
    val newName = remember { mutableStateOf("") }
    val nameError = remember { mutableStateOf("") }
    // The default category 我的收藏 is created on first use.
    LaunchedEffect(Unit) { viewModel.initDefaultCategory() }

    FavoritePage(
        title = "收藏游戏",
        navController = navController,
        floatingActionButton = {
            FloatingActionButton(onClick = { showCreate.value = true }) {
                Icon(Icons.Default.Add, contentDescription = "新建分类")
            }
        }
    ) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by category id so they keep their identity when categories are added
            // or removed. Ids must be unique, or LazyColumn throws on the duplicate key.
            items(categories, key = { it.id }) { category ->
                Card(
                    modifier = Modifier
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .safeClickable { onCategoryClick(category.id) }
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(start = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(category.categoryName, style = MaterialTheme.typography.titleMedium)
                        // Deletes at once with no confirmation. The button handles its own tap, so
                        // the card's click does not fire.
                        IconButton(onClick = { viewModel.deleteCategory(category) }) {
                            Icon(Icons.Default.Delete, contentDescription = "删除${category.categoryName}")
                        }
                    }
                }
            }
        }
    }

    if (showCreate.value) {
        AlertDialog(
            onDismissRequest = { showCreate.value = false },
            title = { Text("新建分类") },
            text = {
                OutlinedTextField(
                    value = newName.value,
                    onValueChange = { newName.value = it; nameError.value = "" },
                    label = { Text(nameError.value.ifEmpty { "分类名称" }) },
                    isError = nameError.value.isNotEmpty(),
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    if (newName.value.isBlank()) {
                        // The error replaces the label text and marks the field as an error.
                        // Typing clears it.
                        nameError.value = "分类名称不能为空"
                    } else {
                        // The name is trimmed before saving, so "  RPG " is stored as "RPG". A
                        // name of only spaces was already stopped by the isBlank check.
                        viewModel.createCategorySafely(newName.value.trim())
                        // The name is cleared only on success. Cancel clears neither newName nor
                        // nameError, so reopening shows the last text and error.
                        newName.value = ""
                        showCreate.value = false
                    }
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { showCreate.value = false }) { Text("取消") } }
        )
    }
}

/**
 * The opt-in is needed for combinedClickable below.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FavoriteGamesScreen(
    categoryId: Int,
    categoryName: String,
    onItemClick: (FavoriteGame) -> Unit,
    onItemLongClick: (FavoriteGame, Int) -> Unit,
    navController: NavController
) {
    val viewModel: FavoriteViewModel = hiltViewModel()
    // Kept across recompositions: getGamesByCategoryId builds a new flow on every call.
    val gamesFlow = remember(categoryId) { viewModel.getGamesByCategoryId(categoryId) }
    val games by gamesFlow.collectAsStateWithLifecycle()

    FavoritePage(title = categoryName, navController = navController) {
        // The empty text is drawn under the LazyColumn in the same Box, not in place of it. With
        // no games the list draws nothing, so only the text is visible.
        if (games.isEmpty()) {
            Text("暂无收藏", modifier = Modifier.align(Alignment.Center))
        }
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by gameId, so the same game listed twice in one category would throw
            // a duplicate-key error. The long press passes categoryId along so the caller knows
            // which category the game was opened from.
            items(games, key = { it.gameId }) { game ->
                Card(
                    modifier = Modifier
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(12.dp))
                        .combinedClickable(
                            onClick = { onItemClick(game) },
                            onLongClick = { onItemLongClick(game, categoryId) }
                        )
                ) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Coil loads apkicon asynchronously. No placeholder is set, so the 48dp
                        // box stays empty while loading or after a failure.
                        AsyncImage(
                            model = game.apkicon,
                            contentDescription = null,
                            modifier = Modifier.size(48.dp).clip(RoundedCornerShape(8.dp))
                        )
                        Column(modifier = Modifier.padding(start = 12.dp)) {
                            // Only the part before the first ";" is shown, so "Name;extra" shows
                            // "Name". A name without ";" is shown whole.
                            Text(game.apkname.substringBefore(";"), style = MaterialTheme.typography.titleMedium)
                            Text(game.classname, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

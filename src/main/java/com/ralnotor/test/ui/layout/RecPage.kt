/*
 * Builds the recommendation screen: a row of category chips above a one-column, paged list of
 * project cards drawn over faint decorative circles. ProjectScreen reads the category state, the
 * selected category and the paged projects from a Hilt-provided ProjectViewModel, and chooses
 * between loading, error, empty and list views from the Paging refresh state. Tapping a chip
 * passes its name back to the view model. Tapping a card navigates to a download route and stores
 * the project's id, icon and name in the shared ProjectDetail and appSrc objects. The list adds a
 * footer for the append state and buttons that show once the user has scrolled.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.imageLoader
import com.lt.compose_views.compose_pager.ComposePager
import com.lt.compose_views.compose_pager.ComposePagerScope
import com.lt.compose_views.compose_pager.ComposePagerState
import com.ralnotor.test.Network.Paging
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.ProjectDetail
import com.ralnotor.test.StateChange
import com.ralnotor.test.appSrc
import com.ralnotor.test.ui.util.safeClickable
import com.ralnotor.test.ui.view.ProjectViewModel
import com.ralnotor.test.ui.view.UiState
import kotlinx.coroutines.launch

val TAG = "Paging"
/**
 * Declared at file level, so every PagerView call shares this one pager state, and its position
 * outlives any single composition.
 */
private val pagerState: ComposePagerState = ComposePagerState()

@Composable
fun RecPage(navController: NavController) {
    val cs = MaterialTheme.colorScheme
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = cs.surfaceContainer)
    ) {
        // Drawn first inside the Box, so the circles sit behind the screen content.
        RecommendBackgroundDecorations(primary = cs.primary, secondary = cs.secondary)
        ProjectScreen(navController)
    }
}

@Composable
fun ProjectScreen(
    navController: NavController,
    viewModel: ProjectViewModel = hiltViewModel()
) {
    val categories by viewModel.classesState
    // Until the flow emits, the chips are highlighted against the view model's current
    // selectedClass value.
    val selectedCategory = viewModel.selectedClassFlow.collectAsState(initial = viewModel.selectedClass).value
    // Collected once here and handed down, so the refresh check below and the grid read the same
    // LazyPagingItems.
    val projects = viewModel.pagingDataFlow.collectAsLazyPagingItems()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val loadState = projects.loadState
        // The chip row stays visible in every branch below, so a category can still be changed
        // while projects load or after an error.
        ClassesSection(categories, selectedCategory, { viewModel.selectClass(it) }, viewModel.isClassLoading())
        // Order matters: a refresh that is loading or has failed wins over the item count, so
        // stale or zero counts during a reload never show the empty view.
        when {
            loadState.refresh is LoadState.Loading -> FullScreenLoading()
            loadState.refresh is LoadState.Error -> ErrorView((loadState.refresh as LoadState.Error).error)
            // EmptyView only prints its message when the categories loaded successfully; otherwise
            // this branch leaves the area blank.
            projects.itemCount == 0 && loadState.refresh !is LoadState.Loading -> EmptyView(categories)
            else -> ProjectsGrid(projects, navController)
        }
    }
}

@Composable
private fun PagerView(
    classes: UiState<List<Paging>>,
    projects: LazyPagingItems<ProjectData>,
    controller: NavController,
    isLoading: Boolean,
) {
    // The pager's page count follows the category state: one page per category on success, and
    // StateChange.Change pages while loading or on error.
    when (classes) {
        is UiState.Success -> {
            val pageCount = classes.data.size
            ComposePager(
                pageCount,
                Modifier.fillMaxSize(),
                pagerState,
                Orientation.Horizontal,
                false,
                5,
            ) {
                // The page index is not used, so each page shows the same projects list or the
                // same spinner, depending on the shared StateChange.isloading flag.
                if (!StateChange.isloading) {
                    FullScreenLoading()
                } else {
                    ProjectsGrid(projects, controller)
                }
            }
        }

        is UiState.Error -> ComposePager(
            StateChange.Change,
            Modifier.fillMaxSize(),
            pagerState,
            Orientation.Horizontal,
            false,
        ) {
            Text(classes.exception?.message.toString())
        }

        is UiState.Loading -> ComposePager(
            StateChange.Change,
            Modifier.fillMaxSize(),
            pagerState,
            Orientation.Horizontal,
            false,
        ) {
            FullScreenLoading()
        }
    }
}

/**
 * Page content of the pager while the categories are loading.
 */
internal val RecPagePagerContent: @Composable ComposePagerScope.() -> Unit = {
    FullScreenLoading()
}

@Composable
private fun ClassesSection(
    classes: UiState<List<Paging>>,
    selectedCategory: String?,
    onSelect: (String) -> Unit,
    isLoading: Boolean
) {
    // Fixed at 48dp so the list below does not jump when the row switches between progress bar,
    // error text and 40dp chips.
    Box(Modifier.height(48.dp)) {
        when (classes) {
            is UiState.Success -> {
                val list = classes.data
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    itemsIndexed(list) { _, cat ->
                        val selected = cat.classname == selectedCategory
                        CategoryChip(
                            label = cat.classname,
                            selected = selected,
                            onClick = { onSelect(cat.classname) },
                        )
                    }
                }
            }
            is UiState.Error -> ErrorMessage(classes.exception?.message)
            is UiState.Loading -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}

@Composable
internal fun CategoryChip(
    label: String,
    selected: Boolean,
    onClick : () -> Unit
) {
    val colorScheme = MaterialTheme.colorScheme
    // Selected chips use the primary container colours, a star icon, a stronger label style, 8dp
    // elevation and a brighter border; unselected ones use the surface variant.
    val backgroundColor = if (selected) colorScheme.primaryContainer else colorScheme.surfaceVariant
    val contentColor = if (selected) colorScheme.onPrimaryContainer else colorScheme.onSurface

    Card(
        modifier = Modifier
            .height(40.dp)
            .clip(RoundedCornerShape(20.dp))
            .safeClickable (onClick),
        colors = CardDefaults.cardColors(containerColor = backgroundColor),
        elevation = CardDefaults.cardElevation(defaultElevation = if (selected) 8.dp else 2.dp),
        border = BorderStroke(
            width = 1.dp,
            color = if (selected) colorScheme.primary.copy(alpha = 0.5f) else colorScheme.outline.copy(alpha = 0.2f)
        )
    ) {
        // The gradient runs from 95% to 75% opacity of the card colour, giving a slight
        // left-to-right fade over the chip.
        Box(
            modifier = Modifier
                .background(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            backgroundColor.copy(alpha = 0.95f),
                            backgroundColor.copy(alpha = 0.75f)
                        )
                    )
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                if (selected) {
                    Icon(
                        imageVector = Icons.Filled.Star,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = contentColor
                    )
                }
                Text(
                    text = label,
                    color = contentColor,
                    style = if (selected) MaterialTheme.typography.labelLarge else MaterialTheme.typography.bodyMedium,
                    fontSize = 14.sp
                )
            }
        }
    }
}

@Composable
fun ErrorMessage(message: String?) {
    // A null message draws nothing at all.
    message?.let { Text(it) }
}

@Composable
private fun ProjectsGrid(
    projects: LazyPagingItems<ProjectData>,
    controller: NavController
) {
    val gridState = rememberLazyGridState()
    val coroutineScope = rememberCoroutineScope()
    // True only when the first item is fully at the top; any scroll offset within item 0 already
    // counts as scrolled.
    val isAtTop by remember { derivedStateOf { gridState.firstVisibleItemIndex == 0 && gridState.firstVisibleItemScrollOffset == 0 } }
    val showTopButton by remember { derivedStateOf { !isAtTop } }

    Box(modifier = Modifier.fillMaxSize()) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(1),
            modifier = Modifier
                .clipToBounds(),
            state = gridState,
            contentPadding = PaddingValues(8.dp)
        ) {
            // Keys must be unique within the grid, so two loaded projects with the same id and
            // apkusername cannot appear together; unloaded slots get an index-based key instead.
            items(
                count = projects.itemCount,
                key = { index ->
                    val item = projects[index]
                    if (item != null) "${item.id}_${item.apkusername}" else "placeholder_$index"
                }
            ) { index ->
                projects[index]?.let { ProjectItem(it, controller) }
            }

            when {
                projects.loadState.append is androidx.paging.LoadState.Loading -> {
                    item {
                        LoadingItem(isVisible = true)
                    }
                }
                projects.loadState.append is androidx.paging.LoadState.Error -> {
                    item {
                        // retry() asks Paging to repeat the failed load; on success the footer
                        // disappears and the new items are appended.
                        RetryItem { projects.retry() }
                    }
                }
            }
        }


        // A faint gradient at the top edge shows that the grid has been scrolled.
        AnimatedVisibility(
            visible = showTopButton,
            enter = fadeIn(),
            exit = fadeOut(),
            content = RecPageComposables.animatedBackgroundLambda
        )

        val firstVisibleIndex by remember { derivedStateOf { gridState.firstVisibleItemIndex } }
        // Shown from the fifth item onward: with firstVisibleIndex 4 the button appears, with 3 it
        // fades out again.
        AnimatedVisibility(
            visible = firstVisibleIndex > 3,
            modifier = Modifier.align(Alignment.BottomEnd),
            enter = fadeIn() + scaleIn(),
            exit = fadeOut() + scaleOut()
        ) {
            FloatingActionButton(
                onClick = {
                    coroutineScope.launch {
                        // scrollToTop suspends, so it runs in the composition-scoped coroutine
                        // scope, which is cancelled if the grid leaves composition.
                        scrollToTop(gridState)
                    }
                },
                modifier = Modifier
                    .padding(16.dp)
                    .shadow(8.dp, RoundedCornerShape(50)),
            ) {
                Icon(
                    imageVector = Icons.Default.KeyboardArrowUp,
                    contentDescription = "回到顶部",
                )
            }
        }
    }
}

@Composable
internal fun LoadingItem(isVisible: Boolean = false) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        // With isVisible false the padded box still takes up space, so the footer keeps its height
        // without showing a spinner.
        if (isVisible) {
            CircularProgressIndicator(
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 2.dp
            )
        }
    }
}

@Composable
fun EmptyView(state: UiState<List<Paging>>) {
    // Only a successful category load gets the message; while categories load or have failed,
    // nothing is drawn here, since ClassesSection already shows their state.
    when (state) {
        is UiState.Success -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "没有一点点数据")
            }
        }

        is UiState.Error,
        UiState.Loading -> Unit
    }
}

@Composable
fun ErrorView(error: Throwable) {
    // Interpolating the Throwable uses its toString(), which gives the exception class name
    // followed by its message.
    Text("error:$error")
}

@Composable
fun FullScreenLoading() {
    // Kotlin prefers the overload that needs no default arguments, so this calls the private
    // parameterless LoadingItem below, which always shows an unpadded spinner.
    LoadingItem()
}
@Composable
private fun LoadingItem() {
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = MaterialTheme.colorScheme.primary,
            strokeWidth = 2.dp
        )
    }
}
@Composable
internal fun RetryItem(onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("加载失败", color = MaterialTheme.colorScheme.error)
        TextButton(onClick = onRetry) {
            Text("重试")
        }
    }
}

@Composable
fun ProjectItem(
    data: ProjectData,
    navController: NavController,
    imageLoader: ImageLoader? = null
) {
    // apkname holds the display name and the size joined by a semicolon, for example "Foo;12MB"
    // gives name "Foo" and size "12MB"; with no semicolon, both calls return the whole string, so
    // name and size are the same.
    val allApkName = data.apkname
    val name = allApkName.substringBefore(";")
    val size = allApkName.substringAfter(";")

    Card(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .safeClickable {
                // The route carries the id and apkusername; the following lines also store the id
                // as a string, the icon and the trimmed name in the shared objects.
                navController.navigate("download/${data.id}/${data.apkusername}")
                ProjectDetail.softid = data.id.toString()
                appSrc.appIcon = data.apkicon
                appSrc.appName = name
            },
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.75f)
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
    ) {
        ProjectItemContent(imageLoader, data, name, size)
    }
}
@Composable
fun AppTypeTag(
    appType: String,
    backgroundColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
    textColor: Color = MaterialTheme.colorScheme.primary
) {
    Text(
        text = appType,
        modifier = Modifier
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(12.dp)
            )
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = textColor,
        fontSize = 12.sp
    )
}
/**
 * Card body of a project: icon, name, category tag, size, rating and the introduction without its
 * bracketed tags.
 */
@Composable
private fun ColumnScope.ProjectItemContent(
    imageLoader: ImageLoader?,
    data: ProjectData,
    name: String,
    size: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AsyncImage(
            model = data.apkicon,
            contentDescription = null,
            imageLoader = imageLoader ?: LocalContext.current.imageLoader,
            modifier = Modifier
                .size(64.dp)
                .clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp)
        ) {
            Text(
                text = name,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppTypeTag(data.classname)
                Text(size, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.tertiary
                )
                // Formatted with one decimal using the default locale, for example 3.96 becomes
                // "4.0", and the decimal separator may be a comma in some locales.
                Text("%.1f".format(data.avg_rating), fontSize = 12.sp)
            }
            Text(
                text = getTextWithoutSquareBraces(data.introduce),
                fontSize = 13.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
private fun getTextWithoutSquareBraces(input: String): String {
    // Removes each bracket pair and its text without nesting, so "[Mod] App [v2]" becomes " App ";
    // in "[a[b]c]" only "[a[b]" goes, leaving "c]", and an unclosed "[" is kept.
    return input.replace(Regex("\\[[^\\]]*\\]"), "")
}
@Composable
private fun RecommendBackgroundDecorations(primary: Color, secondary: Color) {
    Canvas(modifier = Modifier.fillMaxSize()) {
    val c1 = primary.copy(alpha = 0.06f)
    val c2 = secondary.copy(alpha = 0.06f)
    // Radii and centres scale with the canvas, for example a 400px-wide canvas gives a 128px
    // circle centred at x 100 and a 112px circle centred at x 320; both use 6% opacity.
    val r1 = size.width * 0.32f
    drawCircle(color = c1, radius = r1, center = Offset(size.width * 0.25f, size.height * 0.22f))
    val r2 = size.width * 0.28f
    drawCircle(color = c2, radius = r2, center = Offset(size.width * 0.80f, size.height * 0.80f))
    }
}

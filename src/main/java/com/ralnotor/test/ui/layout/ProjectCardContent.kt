/*
 * Holds the home screen's shared card layout (an icon above a one-line name, with fixed spacers)
 * and the wrappers that feed it. ProjectCardContent and HomeCardContent differ only in which click
 * action object they build from the same navController, project and name; that object is passed to
 * the card as its onClick. HotGameItem adapts HomeItemContent to the item-content lambda a lazy
 * row expects, indexed by position.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.R
import com.ralnotor.test.appSrc
import com.ralnotor.test.ui.util.safeClickable

/**
 * Item content of the "最多喜欢" row: one HomeItemContent card per index of items.
 */
internal fun HotGameItem(
    items: List<ProjectData>,
    navController: NavController
): @Composable LazyItemScope.(Int) -> Unit {
    // One HomeItemContent is created per HotGameItem call, not per item. Every call of the
    // returned lambda reuses it, passing its own LazyItemScope as the scope.
    val content = HomeItemContent(items, navController)
    return { index -> content.Content(this, index) }
}

/**
 * Card body of the "最新发布" row; a tap opens the app's download page.
 */
@Composable
internal fun ProjectCardContent(navController: NavController, project: ProjectData, name: String) {
    HomeProjectCard(OpenProjectAction(navController, project, name), project.apkicon, name)
}

/**
 * Card body of the "最多喜欢" row; a tap opens the app's download page.
 */
@Composable
internal fun HomeCardContent(navController: NavController, data: ProjectData, name: String) {
    // The layout is the same as ProjectCardContent's; only the click action object differs.
    HomeProjectCard(DownloadClickAction(navController, data, name), data.apkicon, name)
}

// Same layout as the cards of the "高分游戏" row: icon above the name.
@Composable
private fun HomeProjectCard(onClick: () -> Unit, icon: String, name: String) {
    // safeClickable wraps the whole column, so the icon, the name and the spacers all take taps.
    Column(
        modifier = Modifier.safeClickable(onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(12.dp))
        // The model is the request that appSrc.getImageRequest builds from the icon string, not
        // the string itself. morenheader_bg shows while that request loads.
        AsyncImage(
            model = appSrc.getImageRequest(icon),
            contentDescription = null,
            placeholder = painterResource(id = R.drawable.morenheader_bg),
            modifier = Modifier
                .size(65.dp)
                .clip(RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Crop
        )
        Spacer(modifier = Modifier.height(8.dp))
        // One line with an ellipsis keeps every card the same height however long the name is,
        // because the icon and spacers are fixed sizes. A long name is cut and ends in an
        // ellipsis.
        Text(
            text = name,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = 10.dp),
            overflow = TextOverflow.Ellipsis
        )
        Spacer(modifier = Modifier.height(6.dp))
    }
}

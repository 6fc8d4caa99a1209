/*
 * Draws a "high-score games" header above a horizontal strip of game cards. The header's "view
 * all" link opens the highGame route. The strip reads randomHigh.value, so replacing that list
 * changes which cards appear. Each card shows the project's icon, loaded asynchronously with a
 * placeholder, and its name cut at the first semicolon. Tapping a card navigates to the project's
 * download route and records its id, icon and name in ProjectDetail and appSrc.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import coil3.compose.AsyncImage

import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.ProjectDetail
import com.ralnotor.test.R
import com.ralnotor.test.appSrc
import com.ralnotor.test.ui.util.safeClickable

/**
 * Declared on AnimatedVisibilityScope, so callers must invoke it from inside such a scope.
 */
@Composable
internal fun AnimatedVisibilityScope.RandomHighRow(
    navController: NavController,
    randomHigh: MutableState<List<ProjectData>>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶部标题行
        Row(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 12.dp)
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = "高分游戏",
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                color = MaterialTheme.colorScheme.onBackground
            )
            // The weighted spacer takes all leftover width, which pushes the "view all" link to
            // the row's right end.
            Spacer(modifier = Modifier.weight(1f))
            // Only this text is clickable in the header; tapping it navigates to the highGame
            // route.
            Text(
                text = "查看全部",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 15.sp,
                modifier = Modifier
                    .safeClickable(onClick = { navController.navigate("highGame") })
            )
        }
        // Keeps the state holder rather than a snapshot of the list, so reading .value below picks
        // up a replaced list.
        val data = randomHigh

        // 使用Lazy系列渲染卡片组件
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            contentPadding = PaddingValues(horizontal = 24.dp)
        ) {
            // No key is passed, so cards are identified by position. An empty list renders the
            // header with no cards.
            items(data.value) { project ->
                val name = project.apkname.substringBefore(";")
                // 卡片容器
                Card(
                    modifier = Modifier,
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant),
                    elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                ){
                    // 卡片内容
                    Column(
                        modifier = Modifier.clickable {
                            // Same steps as ProjectClick: navigate with id and apkusername as path
                            // segments, then store the id as text, the icon and the trimmed name.
                            // These stores happen after the navigate call.
                            navController.navigate("download/${project.id}/${project.apkusername}")
                            ProjectDetail.softid = project.id.toString()
                            appSrc.appIcon = project.apkicon
                            appSrc.appName = name
                        },
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Top gap inside the card. Together with the 8dp and 6dp spacers below, it
                        // sets the vertical spacing around the icon and name.
                        Spacer(modifier = Modifier.height(12.dp))
                        // 图标容器
                        Card(
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.Transparent)
                        ) {
                            // The icon comes from apkicon through appSrc.getImageRequest, and the
                            // placeholder drawable shows until it loads. Crop fills the 65dp
                            // square, which is clipped to the same 16dp rounding as its Card.
                            AsyncImage(
                                model = appSrc.getImageRequest(project.apkicon),
                                contentDescription = null,
                                placeholder = painterResource(id = R.drawable.morenheader_bg),
                                modifier = Modifier
                                    .size(65.dp)
                                    .clip(RoundedCornerShape(16.dp)),
                                contentScale = ContentScale.Crop
                            )
                        }
                        // The name shown is the text before the first ';'. For example,
                        // "Alpha;beta" gives "Alpha", and an apkname with no ';' is kept whole.
                        Spacer(modifier = Modifier.height(8.dp))
                        // 游戏名称
                        Text(
                            text = name,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontSize = 14.sp,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                            modifier = Modifier.padding(horizontal = 10.dp),
                            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                        )
                        // Bottom gap under the name, which stays on one line and ends with an
                        // ellipsis when too long.
                        Spacer(modifier = Modifier.height(6.dp))
                    }
                }
            }
        }
    }
}

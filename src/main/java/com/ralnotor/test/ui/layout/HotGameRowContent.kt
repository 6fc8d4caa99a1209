/*
 * Composable section with a header row, holding a title and a link to the "hotGame" route, above a
 * horizontal list of the projects in randomHot. The navigation controller and the shared list
 * state are captured at construction. Each composition reads the current list to size and fill the
 * row. Drawing each item is left to HotGameItem.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.ui.util.safeClickable

internal class HotGameRowContent(
    private val navController: NavController,
    private val randomHot: MutableState<List<ProjectData>>,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Column {
            Row(
                modifier = Modifier.padding(vertical = 12.dp, horizontal = 24.dp).fillMaxWidth()
                    .background(MaterialTheme.colorScheme.background),
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "最多喜欢",
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onBackground
                )
                // The weighted spacer takes all leftover width, which pushes the link text to the
                // row's right edge.
                Spacer(Modifier.weight(1f))
                Text(
                    text = "查看全部",
                    modifier = Modifier.safeClickable { navController.navigate("hotGame") },
                    fontSize = 15.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The content padding and the item spacing are both 24 dp, so the first item lines up
            // with the header's horizontal padding.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                // Reading the state once means the item count and the list handed to HotGameItem
                // come from the same snapshot; an empty list gives no items.
                val localRandomHot: List<ProjectData> = randomHot.value
                items(localRandomHot.size, itemContent = HotGameItem(localRandomHot, navController))
            }
        }
    }
}

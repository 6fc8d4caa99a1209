/*
 * Builds a home-page section made of a header row and a horizontal list of cards. The header has a
 * bold title and a clickable label that opens the "newGame" route. The list shows one elevated
 * card for each ProjectData in randomNew. Each card passes the NavController, the item and a name
 * taken from apkname to ProjectCardContent. Because randomNew.value is read during composition,
 * assigning a new list redraws the row.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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

/**
 * As an extension on AnimatedVisibilityScope, this can only be called from inside an
 * animated-visibility content lambda, though the body shown uses none of the scope's members.
 */
@Composable
internal fun AnimatedVisibilityScope.HomePageAnimatedContent(
    navController: NavController,
    randomNew: MutableState<List<ProjectData>>
) {
    Column {
        Row(
            modifier = Modifier
                .padding(horizontal = 24.dp, vertical = 12.dp)
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.background),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                "最新发布",
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // A weight of 1f makes the spacer take all leftover width, which pushes the second
            // label to the row's right edge.
            Spacer(androidx.compose.ui.Modifier.weight(1f))
            Text(
                "查看全部",
                Modifier.safeClickable{
                    // If no destination with this route is registered on the NavController,
                    // navigate throws.
                    navController.navigate("newGame")
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 15.sp
            )
        }
        // The 24.dp content padding lines the first card up with the header's 24.dp horizontal
        // padding.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            // No key is given, so items are identified by their position; an empty list just shows
            // an empty row.
            items(randomNew.value) {
                // Only the part before the first ';' is used as the card's name, e.g. "a;b" gives
                // "a"; without ';' the whole string is used.
                val icourl = it.apkname.substringBefore(";")
                Card(
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant,
                    ),
                    elevation = CardDefaults.cardElevation(
                        defaultElevation = 4.dp
                    )
                ) {
                    ProjectCardContent(navController, it, icourl)
                }
            }
        }
    }
}

/*
 * Builds the top of an app-download page as one lazy-list item: a card with the app's main
 * content, a horizontal row of extra details, and a two-tab selector. The apk message and size
 * states feed the card and the row. The Int state holds the selected tab index, and this code both
 * reads and writes it, so the chosen tab stays in the caller's state across recompositions.
 */
package com.ralnotor.test.ui.MainPage

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ralnotor.test.Network.ApkMessage

class AppDownlodInfoItem(
    private val context: Context,
    private val apkmessage: MutableState<ApkMessage>,
    private val size: MutableState<String>,
    private val state: MutableState<Int>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant
            ),
            modifier = Modifier
                .padding(start = 20.dp, end = 30.dp)
                .fillMaxWidth()
        ) {
            AppDownlodCardContent(context, apkmessage)
        }

        // The row holds a single item, and LazyRow lets that item scroll sideways when it is wider
        // than the screen.
        LazyRow(verticalAlignment = Alignment.CenterVertically) {
            item {
                AppDownlodRowItem(apkmessage, size)
            }
        }

        // Tab indices follow this list order, so the clicks can only write 0 or 1 into state.
        val tabs = listOf("详情", "评论")
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Container and content colours are both background, so the selected tab is marked
            // mainly by each tab's own Surface colour.
            PrimaryTabRow(
                selectedTabIndex = state.value,
                containerColor = MaterialTheme.colorScheme.background,
                contentColor = MaterialTheme.colorScheme.background,
                divider = { HorizontalDivider() }
            ) {
                tabs.forEachIndexed { index, title ->
                    val isSelected = state.value == index
                    // Keyed on state and index, remember gives each tab the same lambda across
                    // recompositions. Clicking writes that index into state, and the whole row
                    // then recomposes with the new selection.
                    val onClick = remember(state, index) {
                        {
                            state.value = index
                        }
                    }

                    // A selected tab gets a 20% primary tint with white text, and the others get a
                    // 60% surfaceVariant tint with onSurface text. For example, clicking the
                    // second tab sets state to 1, and the two tabs swap styles.
                    Tab(
                        selected = isSelected,
                        onClick = onClick,
                        text = {
                            val containerColor = if (isSelected)
                                MaterialTheme.colorScheme.primary.copy(alpha = 0.2f)
                            else
                                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)

                            val textColor = if (isSelected)
                                Color.White
                            else
                                MaterialTheme.colorScheme.onSurface

                            Surface(
                                shape = RoundedCornerShape(16.dp),
                                color = containerColor
                            ) {
                                AppDownlodTabLabel(textColor = textColor, title)
                            }
                        }
                    )
                }
            }
        }
    }
}

/*
 * Draws a rounded card holding a search field, three preset query chips and a close button, all
 * bound to two mutable states the caller passes in. Typing or tapping a chip only rewrites the
 * shared query string. Submitting navigates to a route built from the current query, then releases
 * focus, hides the keyboard and clears the show flag. Because the caller owns the states, these
 * writes also reach any other composable that reads them.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/**
 * The constructor captures navigation, keyboard and focus handles plus the query and visibility
 * states, so invoke needs only the animation scope at call time.
 */
internal class MainContainerPageCardContent(
    private val mainNavController: NavController,
    private val keyboardController: SoftwareKeyboardController?,
    private val focusRequester: FocusRequester,
    private val searchQueryState: MutableState<String>,
    private val showSearchState: MutableState<Boolean>,
) {
    /**
     * Calling an instance like a function emits the card into the current composition.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope,
    ) {
        // The shadow, the clip and the card shape all use the same 28dp radius so the shadow, the
        // clipped content and the surface share one outline. The 12dp padding comes before the
        // shadow, so it acts as a margin outside the shadow.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .shadow(
                    elevation = 10.dp,
                    shape = RoundedCornerShape(28.dp),
                )
                .clip(RoundedCornerShape(28.dp)),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 8.dp,
            ),
            shape = RoundedCornerShape(28.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
            ),
        ) {
            // This inner padding adds 12dp between the card edge and its content, on top of the
            // outer 12dp margin.
            val columnModifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
            // Reading searchQueryState.value here makes this content recompose on every query
            // change. onSearch reads the state again when it fires rather than using the captured
            // query, so it always submits the latest text; for example, a query of abc navigates
            // to SearchGame/abc. Setting showSearchState to false last, after the keyboard is
            // hidden, lets the caller remove the card.
            Column(
                modifier = columnModifier,
                content = {
                    val query = searchQueryState.value
                    val onQueryChange = { it: String ->
                        searchQueryState.value = it
                    }
                    val onSearch = {
                        mainNavController.navigate("SearchGame/${searchQueryState.value}")
                        focusRequester.freeFocus()
                        keyboardController?.hide()
                        showSearchState.value = false
                    }
                    SearchTextField(
                        value = query,
                        onValueChange = onQueryChange,
                        onSearch = onSearch,
                        focusRequester = focusRequester,
                    )
                    val rowModifier = Modifier
                        .padding(top = 8.dp)
                    // Preset search suggestions followed by a button that closes the search card
                    Row(
                        modifier = rowModifier,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                        content = {
                            val onFirstChipClick = {
                                searchQueryState.value = "萝莉岛"
                            }
                            AssistChip(
                                onClick = onFirstChipClick,
                                label = { Text("萝莉岛") },
                            )
                            val onSecondChipClick = {
                                searchQueryState.value = "特工17"
                            }
                            AssistChip(
                                onClick = onSecondChipClick,
                                label = { Text("特工17") },
                            )
                            val onThirdChipClick = {
                                searchQueryState.value = "妹妹"
                            }
                            AssistChip(
                                onClick = onThirdChipClick,
                                label = { Text("妹妹") },
                            )
                            val onCloseClick = {
                                showSearchState.value = false
                            }
                            TextButton(
                                onClick = onCloseClick,
                                content = { Text("关闭") },
                            )
                        },
                    )
                },
            )
        }
    }
}

/*
 * Builds one home-screen list item: a lost-network dialog, an announcement-error dialog, two
 * tappable cards (a community link and a sponsor dialog), an announcement card, and three rows
 * built from ProjectData lists. The caller owns the offline and announcement-error flags as
 * MutableState, and this code both reads and clears them; the retry buttons rerun the view models'
 * Login calls. Flags on AppDetail coordinate the rows. Once its three message lists are all
 * non-empty, isShowProjectView and isShowProjectAnimate are set. The keyed effects then refill
 * each row's list, and AnimatedVisibility reveals the rows. HomeCardLabel centres the text on both
 * cards.
 */
package com.ralnotor.test.ui.layout

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.Toast

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.ralnotor.test.AppDetail
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.ViewModel.AppGgViewModel
import com.ralnotor.test.ViewModel.HighAppViewModel
import com.ralnotor.test.ViewModel.HotAppViewModel
import com.ralnotor.test.ViewModel.NewAppViewModel
import com.ralnotor.test.ui.PremiumNoticeCard
import com.ralnotor.test.ui.util.safeClickable
import com.ralnotor.test.ui.view.BannerShow

/**
 * Declared on LazyItemScope, so it can only be called inside a lazy list item block. The
 * MutableState parameters belong to the caller, so any write here, such as clearing isOffline or
 * showGgError, changes the caller's state too. The view models are used only for their Login
 * calls.
 */
@Composable
internal fun LazyItemScope.HomePageItem(
    context: Context,
    isOffline: MutableState<Boolean>,
    newAppViewModel: NewAppViewModel,
    appGg: AppGgViewModel,
    hotAppViewModel: HotAppViewModel,
    highAppViewModel: HighAppViewModel,
    showGgError: MutableState<Boolean>,
    ggErrorMsg: MutableState<String>,
    navController: NavController,
) {
    // Only a background colour is applied; sizing is left to the Column's content.
    val modifier = Modifier
        .background(
            color = MaterialTheme.colorScheme.background
        )

    // Children are stacked in declaration order: dialogs, banner, the two cards, the notice card,
    // the loading spinner, then the three animated rows.
    Column(
        modifier = modifier,
        content = {
            if (isOffline.value) {
                // onDismissRequest does nothing, so tapping outside or pressing back leaves the
                // dialog up. Only the retry button clears isOffline. The settings button leaves
                // the flag set, so the dialog is still showing on return until the user retries or
                // the caller clears it.
                AlertDialog(
                    onDismissRequest = {},
                    title = {
                        Text(
                            text = "断网警告",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                        )
                    },
                    text = {
                        Text(
                            text = "无可用网络连接，请检查网络...",
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    },
                    confirmButton = {
                        Button(
                            onClick = {
                                context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.error,
                                contentColor = MaterialTheme.colorScheme.onError
                            ),
                            shape = RoundedCornerShape(32.dp),
                        ) {
                            // Label for the button that opens the system wireless settings screen.
                            Text(
                                text = "网络设置",
                                style = MaterialTheme.typography.labelLarge,
                            )
                        }
                    },
                    dismissButton = {
                        TextButton(
                            onClick = {
                                isOffline.value = false
                                newAppViewModel.Login()
                                appGg.Login()
                                hotAppViewModel.Login()
                                highAppViewModel.Login()
                                Toast.makeText(context, "正在刷新", Toast.LENGTH_SHORT).show()
                            },
                            colors = ButtonDefaults.textButtonColors(
                                contentColor = MaterialTheme.colorScheme.error,
                            ),
                            shape = RoundedCornerShape(32.dp),
                        ) {
                            // The flag is cleared before the four Login calls. Any of them may set
                            // it again, and that would bring the dialog back on the next
                            // recomposition.
                            Text("刷新重试")
                        }
                    },
                )
            }

            BannerShow()

            if (showGgError.value) {
                // Unlike the offline dialog, this one can be dismissed by tapping outside, which
                // just clears showGgError. The message body shows whatever ggErrorMsg holds at
                // that moment.
                AlertDialog(
                    onDismissRequest = { showGgError.value = false },
                    title = {
                        Text(
                            text = "公告加载失败",
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold,
                        )
                    },
                    text = {
                        Text(
                            text = ggErrorMsg.value,
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    },
                    confirmButton = {
                        Button(
                            onClick = {
                                showGgError.value = false
                                appGg.Login()
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.error,
                                contentColor = MaterialTheme.colorScheme.onError
                            ),
                            shape = RoundedCornerShape(32.dp),
                        ) {
                            // Retry closes the dialog and reloads only the announcement view
                            // model; the other three are not touched.
                            Text("重试")
                        }
                    },
                    dismissButton = {
                        TextButton(
                            onClick = { showGgError.value = false },
                            colors = ButtonDefaults.textButtonColors(
                                contentColor = MaterialTheme.colorScheme.error,
                            ),
                            shape = RoundedCornerShape(32.dp),
                        ) {
                            // Cancel only hides the dialog and starts no reload.
                            Text("取消")
                        }
                    },
                )
            }

            val borderColor =
                MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
            val containerColor =
                MaterialTheme.colorScheme.surface.copy(alpha = 0.75f)

            val browserAction = {
                openBrowser("https://community.example/s/invite", context)
            }

            // The whole 80dp area is the tap target, and clip keeps the click ripple inside the
            // rounded corners.
            Card(
                modifier = Modifier
                    .padding(8.dp)
                    .fillMaxWidth()
                    .height(80.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .safeClickable(onClick = browserAction),
                colors = CardDefaults.cardColors(containerColor = containerColor),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 8.dp,
                ),
                border = BorderStroke(1.dp, borderColor),
            ) {
                // The text is centred over the whole 80dp card by HomeCardLabel.
                HomeCardLabel("加入社区")
            }

            val isShownSponsor = remember { mutableStateOf(false) }

            Card(
                modifier = Modifier
                    .padding(8.dp)
                    .fillMaxWidth()
                    .height(80.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .safeClickable(onClick = {
                        isShownSponsor.value = true
                    }),
                colors = CardDefaults.cardColors(containerColor = containerColor),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 8.dp,
                ),
                border = BorderStroke(1.dp, borderColor),
            ) {
                // Tapping this card only sets isShownSponsor; the dialog below reacts to that
                // flag.
                HomeCardLabel("赞助我们")
            }

            if (isShownSponsor.value) {
                // Composed only while the flag is true, so visible is always true when passed
                // here. onDismiss removes the dialog from composition by clearing the flag.
                StylishSponsorDialog(
                    visible = isShownSponsor.value,
                    sponsorQrCodeUrl = AppDetail.imgUrl,
                    onDismiss = { isShownSponsor.value = false }
                )
            }

            // The notice text stores line breaks as a literal "\n"
            PremiumNoticeCard(
                AppDetail.AppGgTitle,
                AppDetail.AppGgMessage.replace("\\n", "\n"),
                AppDetail.isShow,
            )

            if (AppDetail.HotMessage.value.isNotEmpty() && AppDetail.NewMessage.value.isNotEmpty() && AppDetail.HighMessage.value.isNotEmpty()) {
                // Set during composition and never cleared here. Its change from false to true is
                // the key that restarts all three LaunchedEffects below, refilling every row at
                // once.
                AppDetail.isShowProjectView = true
            }

            // Starts empty, so the first row has no items until the effect below fills it from
            // NewMessage.
            val randomNew = remember {
                // Held with remember, so the list lasts only while this item stays in composition
                // and starts empty again if the item is recreated.
                mutableStateOf(listOf<ProjectData>())
            }

            // Keyed on isShowProjectView, so the rows are filled on first composition and again
            // only when the flag changes. Once the flag is true, later changes to the lists do not
            // reach the rows unless the flag flips.
            LaunchedEffect(AppDetail.isShowProjectView) {
                // The fill runs inside the effect's coroutine, so it is cancelled and restarted
                // whenever the key changes.
                refreshRandomNew(randomNew)
            }

            if (!AppDetail.NewMessage.value.isEmpty() and !AppDetail.HotMessage.value.isEmpty() and !AppDetail.HighMessage.value.isEmpty()) {
                // Uses the non-short-circuit and, so all three lists are read on each pass. The
                // condition matches the one above. Like isShowProjectView, this flag is only ever
                // set here, so the rows stay revealed even if a list later empties and the spinner
                // reappears.
                AppDetail.isShowProjectAnimate = true
            } else {
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    // Shown while any of the three lists is still empty, centred across the full
                    // width.
                    CircularProgressIndicator(
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 2.dp
                    )
                }
            }

            AnimatedVisibility(AppDetail.isShowProjectAnimate) {
                // Receives the navigation controller and this row's own state holder; it rerenders
                // whenever randomNew.value is replaced.
                HomePageAnimatedContent(navController, randomNew)
            }

            // Fed from HotMessage by the same keyed effect as the first row.
            val randomHot = remember {
                // Separate state from randomNew, so each row is refilled on its own even though
                // all three share the same effect key.
                mutableStateOf(listOf<ProjectData>())
            }

            LaunchedEffect(AppDetail.isShowProjectView) {
                // A new loader is built on each launch, wrapping the same remembered state.
                RandomHotLoader(randomHot).load()
            }
            AnimatedVisibility(AppDetail.isShowProjectAnimate) {
                // HotGameRowContent returns a value that is invoked with the
                // AnimatedVisibilityScope receiver, so the row content runs inside the visibility
                // animation's scope.
                HotGameRowContent(navController, randomHot)(this)
            }

            // Fed from HighMessage by the same keyed effect.
            val randomHigh = remember {
                // Third independent list; it is empty until its loader fills it.
                mutableStateOf(listOf<ProjectData>())
            }

            LaunchedEffect(AppDetail.isShowProjectView) {
                // Launched with the same key as the other two rows, so all three reload together.
                HighMessageLoader(randomHigh).load()
            }
            AnimatedVisibility(AppDetail.isShowProjectAnimate) {
                // Revealed by the same isShowProjectAnimate flag as the other rows, so all three
                // appear together.
                RandomHighRow(navController, randomHigh)
            }

            LaunchedEffect(Unit) {
                // Keyed on Unit, so showAppDetail runs once each time this item enters composition
                // and is not repeated on recomposition.
                showAppDetail()
            }
        }
    )
}

/**
 * Label shared by both home cards.
 */
@Composable
private fun HomeCardLabel(text: String) {
    // fillMaxSize stretches the box to the card's 80dp height, so the text sits in the card's
    // centre rather than at its top.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }
}

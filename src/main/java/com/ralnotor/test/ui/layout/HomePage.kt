/*
 * Builds the home screen and a sponsor dialog, and opens links in an external app. HomePage gets
 * four view models, checks connectivity once and starts homePageLoginIfReady plus one collector
 * coroutine per view model inside a single LaunchedEffect. It then renders one lazy list item,
 * HomePageItem, over a decorative canvas. The states isOffline, showGgError and ggErrorMsg are
 * created here and passed both to the effect's coroutines and to HomePageItem, so all of them read
 * and write the same instances. openBrowser turns away blank or scheme-less URLs with a toast
 * before starting a view intent.
 */
package com.ralnotor.test.ui.layout

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralnotor.test.ViewModel.AppGgViewModel
import com.ralnotor.test.ViewModel.HighAppViewModel
import com.ralnotor.test.ViewModel.HotAppViewModel
import com.ralnotor.test.ViewModel.NewAppViewModel
import com.zj.play.logic.utils.NetworkUtils
import kotlinx.coroutines.launch

@Composable
fun HomePage(navController: NavController) {
    val context = LocalContext.current
    val listState = rememberLazyListState()
    // viewModel() ties each instance to the nearest ViewModelStoreOwner, so the same objects come
    // back on every recomposition and survive configuration changes.
    val appGgViewModel: AppGgViewModel = viewModel()
    val hotAppViewModel: HotAppViewModel = viewModel()
    val newAppViewModel: NewAppViewModel = viewModel()
    val highAppViewModel: HighAppViewModel = viewModel()
    // Written once at the start of the effect below and handed by reference to
    // homePageLoginIfReady and HomePageItem.
    val isOffline = remember { mutableStateOf(false) }
    val showGgError = remember { mutableStateOf(false) }
    val ggErrorMsg = remember { mutableStateOf("") }
    // The offline check only guards the reload; the collectors below start either way and keep
    // running for the lifetime of the effect.
    LaunchedEffect(Unit) {
        // This assignment runs before any child coroutine is launched, so homePageLoginIfReady
        // already sees the connectivity result.
        isOffline.value = !NetworkUtils.isConnected(context)
        // Sibling launches run concurrently, so a collector that suspends forever does not block
        // the others. All of them are cancelled together when HomePage leaves composition.
        launch { homePageLoginIfReady(isOffline, newAppViewModel, appGgViewModel, hotAppViewModel, highAppViewModel) }
        launch { collectAppGg(appGgViewModel) }
        // Each emitted message replaces the previous one and reopens the error display.
        launch { collectAppGgError(appGgViewModel, ggErrorMsg, showGgError) }
        launch { collectHighApp(highAppViewModel) }
        launch { collectHotApp(hotAppViewModel) }
        launch { collectNewApp(newAppViewModel) }
    }

    // Children of a Box draw in order, so the decorations drawn first sit behind the list.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceContainer)
    ) {
        HomeBackgroundDecorations(
            primary = MaterialTheme.colorScheme.primary,
            tertiary = MaterialTheme.colorScheme.tertiary
        )

        Column {
            LazyColumn(
                state = listState,
                modifier = Modifier.fillMaxSize()
            ) {
                // The whole page is a single lazy item, so listState only tracks scrolling within
                // HomePageItem as one block.
                item {
                    HomePageItem(
                        context = context,
                        isOffline = isOffline,
                        newAppViewModel = newAppViewModel,
                        appGg = appGgViewModel,
                        hotAppViewModel = hotAppViewModel,
                        highAppViewModel = highAppViewModel,
                        showGgError = showGgError,
                        ggErrorMsg = ggErrorMsg,
                        navController = navController
                    )
                }
            }
        }
    }
}

/**
 * Sizes both circles from the canvas width and places them by fractions of width and height. For
 * example, on a 1080×1920 px canvas the first circle has radius 378 at (216, 480) and the second
 * has radius 324 at (918, 1440), each at 6% alpha.
 */
@Composable
private fun HomeBackgroundDecorations(primary: Color, tertiary: Color) {
    Canvas(modifier = Modifier.fillMaxSize()) {
        drawCircle(
            color = primary.copy(alpha = 0.06f),
            radius = size.width * 0.35f,
            center = Offset(size.width * 0.2f, size.height * 0.25f)
        )
        drawCircle(
            color = tertiary.copy(alpha = 0.06f),
            radius = size.width * 0.3f,
            center = Offset(size.width * 0.85f, size.height * 0.75f)
        )
    }
}

/**
 * Emits nothing while visible is false, so the caller owns the visibility state. Both an outside
 * tap and the close button only call onDismiss, so the caller must set visible to false there or
 * the dialog stays open.
 */
@Composable
fun StylishSponsorDialog(
    visible: Boolean,
    sponsorQrCodeUrl: String,
    onDismiss: () -> Unit
) {
    if (visible) {
        AlertDialog(
            onDismissRequest = onDismiss,
            title = {
                sponsorDialogTitle()
            },
            text = {
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "本软件永久免费～\n" +
                                "若您愿意支持，可扫码打赏 ❤️\n" +
                                "附上账号，后期提供奖励",
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.sp,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )
                    // The card is a fixed 220 dp square, and the image inside fills it with
                    // ContentScale.Fit, so the code is scaled without cropping.
                    Card(
                        modifier = Modifier.size(220.dp),
                        shape = MaterialTheme.shapes.medium,
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                    ) {
                        sponsorQrContent(sponsorQrCodeUrl)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = onDismiss,
                    modifier = Modifier
                        .fillMaxWidth(0.6f)
                        .wrapContentSize(Alignment.Center)
                ) {
                    sponsorDialogButtonLabel()
                }
            },
            containerColor = MaterialTheme.colorScheme.surface,
            shape = MaterialTheme.shapes.medium,
            modifier = Modifier.fillMaxWidth(0.9f)
        )
    }
}

@Composable
private fun sponsorDialogTitle() {
    Text(text = "赞助我们", style = MaterialTheme.typography.headlineSmall)
}

/**
 * The ColumnScope receiver limits calls to column content, such as the Card's content slot used
 * above.
 */
@Composable
private fun ColumnScope.sponsorQrContent(sponsorQrCodeUrl: String) {
    AsyncImage(
        model = sponsorQrCodeUrl,
        contentDescription = "赞赏码",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Fit
    )
}

/**
 * The RowScope receiver matches the TextButton content slot, which is the only caller.
 */
@Composable
private fun RowScope.sponsorDialogButtonLabel() {
    Text("关闭")
}

fun openBrowser(url: String, context: Context) {
    // Uri.parse does not validate its input; it only splits it. A string such as "example.com"
    // parses with a null scheme and is rejected here, instead of producing an intent with no
    // scheme.
    if (url.isBlank() || Uri.parse(url).scheme == null) {
        Toast.makeText(context, "Invalid URL: $url", Toast.LENGTH_LONG).show()
        return
    }

    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        // Needed when context is not an Activity, for example the application context, because
        // Android refuses to start an activity from such a context without a new task.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
}

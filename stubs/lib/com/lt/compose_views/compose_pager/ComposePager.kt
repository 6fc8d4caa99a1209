// Working replacement for ComposeViews' ComposePager (com.lt.compose_views; not served by any registry here): the
// parameters the app passes, handed on to Compose foundation's HorizontalPager/VerticalPager.
package com.lt.compose_views.compose_pager

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier

/** Selected page of a pager; it outlives the pager's composition, so a pager shown again starts where it was. */
class ComposePagerState {
    internal var currentIndex by mutableIntStateOf(0)
}

/** Receiver of a page's content: [index] is the page being composed. */
class ComposePagerScope(val index: Int)

@Composable
fun ComposePager(
    pageCount: Int,
    modifier: Modifier = Modifier,
    composePagerState: ComposePagerState = remember { ComposePagerState() },
    orientation: Orientation = Orientation.Horizontal,
    userEnable: Boolean = true,
    pageCache: Int = 1,
    content: @Composable ComposePagerScope.() -> Unit
) {
    val pagerState = rememberComposePager(composePagerState, pageCount)
    PagerLayout(pagerState, modifier, orientation, userEnable, pageCache, content)
}

/** A foundation PagerState that starts at, and reports back to, [state]'s selected page. */
@Composable
internal fun rememberComposePager(state: ComposePagerState, pageCount: Int): PagerState {
    val pagerState = rememberPagerState(state.currentIndex.coerceIn(0, maxOf(pageCount - 1, 0))) { pageCount }
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { state.currentIndex = it }
    }
    return pagerState
}

@Composable
internal fun PagerLayout(
    pagerState: PagerState,
    modifier: Modifier,
    orientation: Orientation,
    userEnable: Boolean,
    pageCache: Int,
    content: @Composable ComposePagerScope.() -> Unit
) {
    if (orientation == Orientation.Horizontal) {
        HorizontalPager(pagerState, modifier, beyondViewportPageCount = pageCache, userScrollEnabled = userEnable) {
            ComposePagerScope(it).content()
        }
    } else {
        VerticalPager(pagerState, modifier, beyondViewportPageCount = pageCache, userScrollEnabled = userEnable) {
            ComposePagerScope(it).content()
        }
    }
}

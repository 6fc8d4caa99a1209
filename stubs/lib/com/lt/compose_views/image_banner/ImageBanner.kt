// Working replacement for ComposeViews' ImageBanner (com.lt.compose_views): an auto-scrolling pager of images with a
// row of indicators, on Compose foundation's pager.
package com.lt.compose_views.image_banner

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lt.compose_views.banner.BannerState
import com.lt.compose_views.banner.rememberBannerState
import com.lt.compose_views.compose_pager.ComposePagerScope
import com.lt.compose_views.compose_pager.PagerLayout
import com.lt.compose_views.compose_pager.rememberComposePager
import com.lt.compose_views.pager_indicator.PagerIndicatorScope
import kotlinx.coroutines.delay

/**
 * Shows [imageSize] pages built by [imageContent], moving on to the next page every [autoScrollTime] ms (after the
 * last one it starts again from the first) unless the user is dragging. The selected page's indicator is drawn with
 * [selectIndicatorItem], the others with [indicatorItem].
 */
@Composable
fun ImageBanner(
    imageSize: Int,
    imageContent: @Composable ComposePagerScope.() -> Unit,
    indicatorItem: @Composable PagerIndicatorScope.() -> Unit,
    selectIndicatorItem: @Composable PagerIndicatorScope.() -> Unit,
    modifier: Modifier = Modifier,
    bannerState: BannerState = rememberBannerState(),
    orientation: Orientation = Orientation.Horizontal,
    autoScroll: Boolean = true,
    autoScrollTime: Long = 3000L,
    userEnable: Boolean = true,
) {
    val pagerState = rememberComposePager(bannerState.composePagerState, imageSize)
    if (autoScroll && imageSize > 1) {
        LaunchedEffect(pagerState, imageSize, autoScrollTime) {
            while (true) {
                delay(autoScrollTime)
                if (!pagerState.isScrollInProgress) {
                    val next = (pagerState.currentPage + 1) % imageSize
                    if (next == 0) pagerState.scrollToPage(0) else pagerState.animateScrollToPage(next)
                }
            }
        }
    }
    Box(modifier) {
        PagerLayout(pagerState, Modifier.fillMaxSize(), orientation, userEnable, 1, imageContent)
        Row(
            Modifier.align(Alignment.BottomCenter).padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            repeat(imageSize) { index ->
                val scope = PagerIndicatorScope(index)
                if (index == pagerState.currentPage) scope.selectIndicatorItem() else scope.indicatorItem()
            }
        }
    }
}

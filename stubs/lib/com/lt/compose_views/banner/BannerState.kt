// Working replacement for ComposeViews' BannerState (com.lt.compose_views): the selected page of a banner.
package com.lt.compose_views.banner

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.lt.compose_views.compose_pager.ComposePagerState

class BannerState {
    internal val composePagerState = ComposePagerState()
}

@Composable
fun rememberBannerState(): BannerState = remember { BannerState() }

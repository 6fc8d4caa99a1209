/*
 * Suspends while collecting the app info flow, with ViewCountCollector writing each view count
 * into viewState.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState
import com.ralnotor.test.ViewModel.AppInfoViewModel

internal suspend fun collectAppInfo(
    appInfo: AppInfoViewModel,
    viewState: MutableState<String>
) {
    appInfo.AppInfo.collect(ViewCountCollector(viewState))
}

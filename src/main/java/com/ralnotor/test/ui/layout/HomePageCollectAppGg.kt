/*
 * Suspends while collecting the getAppGg flow into HomePageAppGgCollector.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.ViewModel.AppGgViewModel

internal suspend fun collectAppGg(appGgViewModel: AppGgViewModel) {
    appGgViewModel.getAppGg().collect(HomePageAppGgCollector)
}

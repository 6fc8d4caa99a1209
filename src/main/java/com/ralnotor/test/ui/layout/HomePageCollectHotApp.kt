/*
 * Collects the AppHotApp flow into HomePageHotAppCollector, suspending while it runs.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.ViewModel.HotAppViewModel

internal suspend fun collectHotApp(hotAppViewModel: HotAppViewModel) {
    hotAppViewModel.AppHotApp.collect(HomePageHotAppCollector)
}

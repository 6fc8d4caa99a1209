/*
 * Collects the AppHighApp flow into HomePageHighAppCollector, suspending while it runs.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.ViewModel.HighAppViewModel

internal suspend fun collectHighApp(highAppViewModel: HighAppViewModel) {
    highAppViewModel.AppHighApp.collect(HomePageHighAppCollector)
}

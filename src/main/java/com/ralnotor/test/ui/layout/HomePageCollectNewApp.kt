/*
 * Collects the AppNewApp flow into HomePageNewAppCollector, suspending while it runs.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.ViewModel.NewAppViewModel

internal suspend fun collectNewApp(newAppViewModel: NewAppViewModel) {
    newAppViewModel.AppNewApp.collect(HomePageNewAppCollector)
}

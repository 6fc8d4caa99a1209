/*
 * Sends each error string from the view model's getError flow into the two Compose states, through
 * a new HomePageGgErrorCollector.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import com.ralnotor.test.ViewModel.AppGgViewModel

internal suspend fun collectAppGgError(
    appGgViewModel: AppGgViewModel,
    ggErrorMsg: MutableState<String>,
    showGgError: MutableState<Boolean>
) {
    appGgViewModel.getError().collect(HomePageGgErrorCollector(ggErrorMsg, showGgError))
}

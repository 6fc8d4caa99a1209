/*
 * Decides whether to call Login on all four home page view models, based on the offline flag and
 * on whether the shared AppDetail sections hold data.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import com.ralnotor.test.AppDetail
import com.ralnotor.test.ViewModel.AppGgViewModel
import com.ralnotor.test.ViewModel.HighAppViewModel
import com.ralnotor.test.ViewModel.HotAppViewModel
import com.ralnotor.test.ViewModel.NewAppViewModel

// Reloads all home page data when online and any section is still empty.
internal fun homePageLoginIfReady(
    isOffline: MutableState<Boolean>,
    newAppViewModel: NewAppViewModel,
    appGgViewModel: AppGgViewModel,
    hotAppViewModel: HotAppViewModel,
    highAppViewModel: HighAppViewModel
) {
    // For example, online with only HotMessage empty still triggers all four calls, while offline
    // skips every call even when all sections are empty.
    if (!isOffline.value && (
            AppDetail.AppGgTitle.length == 0 ||
            AppDetail.HotMessage.value.isEmpty() ||
            AppDetail.NewMessage.value.isEmpty() ||
            AppDetail.HighMessage.value.isEmpty()
        )
    ) {
        newAppViewModel.Login()
        appGgViewModel.Login()
        hotAppViewModel.Login()
        highAppViewModel.Login()
    }
}

package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.AppDetail
import com.ralnotor.test.ViewModel.HotAppViewModel

suspend fun collectHotApp(
    hotAppViewModel: HotAppViewModel
) {
    // Null emissions are skipped, so the last non-null hot list stays shown.
    hotAppViewModel.appHotApp.collect { model ->
        model?.let {
            AppDetail.hotMessage.value = it.data
        }
    }
}

/*
 * Collects the AppHotApp flow and writes each non-null model's data into AppDetail.HotMessage;
 * null emissions are skipped.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.AppDetail
import com.ralnotor.test.ViewModel.HotAppViewModel

suspend fun collectHotApp(
    hotAppViewModel: HotAppViewModel
) {
    hotAppViewModel.AppHotApp.collect { model ->
        model?.let {
            AppDetail.HotMessage.value = it.data
        }
    }
}

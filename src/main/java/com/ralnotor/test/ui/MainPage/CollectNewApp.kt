/*
 * Collects the AppNewApp flow and writes each non-null model's data into AppDetail.NewMessage;
 * null emissions are skipped.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.AppDetail
import com.ralnotor.test.ViewModel.NewAppViewModel

suspend fun collectNewApp(
    newAppViewModel: NewAppViewModel
) {
    newAppViewModel.AppNewApp.collect { model ->
        model?.let {
            AppDetail.NewMessage.value = it.data
        }
    }
}

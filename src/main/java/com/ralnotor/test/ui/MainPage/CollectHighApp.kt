/*
 * Collects the AppHighApp flow and writes each non-null model's data into AppDetail.HighMessage;
 * null emissions are skipped.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.AppDetail
import com.ralnotor.test.ViewModel.HighAppViewModel

suspend fun collectHighApp(
    highAppViewModel: HighAppViewModel
) {
    highAppViewModel.AppHighApp.collect { model ->
        model?.let {
            AppDetail.HighMessage.value = it.data
        }
    }
}

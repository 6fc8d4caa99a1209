/*
 * Collects the getAppGg flow and copies each non-null model's content and title into AppDetail;
 * null emissions are ignored.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.AppDetail
import com.ralnotor.test.ViewModel.AppGgViewModel

suspend fun collectAppGg(appGgViewModel: AppGgViewModel) {
    appGgViewModel.getAppGg().collect { model ->
        model?.let {
            AppDetail.AppGgMessage = it.data.content
            AppDetail.AppGgTitle = it.data.title
        }
    }
}

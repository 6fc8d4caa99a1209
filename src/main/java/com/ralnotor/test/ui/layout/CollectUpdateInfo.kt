/*
 * Suspends the caller, handing each updateInfo emission to UpdateInfoCollector.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.ViewModel.ToUpDateViewModel

internal suspend fun collectUpdateInfo(viewModel: ToUpDateViewModel){
    viewModel.updateInfo.collect(UpdateInfoCollector)
}

/*
 * Suspends while passing every signinfo value on to SignInfoCollector.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.ViewModel.SignViewModel

suspend fun collectSignInfo(viewModel: SignViewModel) {
    viewModel.signinfo.collect(SignInfoCollector)
}

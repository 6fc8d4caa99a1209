/*
 * Feeds each String emitted by the upload view model into a HeadUploadCollector, which passes it
 * on to UpdataUser Headload.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState

import com.ralnotor.test.ViewModel.UpdataUser
import com.ralnotor.test.ViewModel.UploadViewModel

internal suspend fun collectHeadUpload(
    viewModel: UploadViewModel,
    updateHeadViewmodel: UpdataUser,
    username: MutableState<String>,
    usertoken: MutableState<String>
) {
    // Collection suspends the calling coroutine until the flow ends.
    viewModel.updata2.collect(
       HeadUploadCollector(
            updateHeadViewmodel,
            username,
            usertoken
        )
    )
}

package com.ralnotor.test.ui.layout

import com.ralnotor.test.ViewModel.ToUploadViewModel

/** Collects upload result messages from the ViewModel. */
internal suspend fun captureToUpload(toUploadViewModel: ToUploadViewModel) {
    // Suspends for as long as the flow stays open, so launch it in its own coroutine scope.
    toUploadViewModel.uploadInfo.collect(UploadInfoCollector)
}

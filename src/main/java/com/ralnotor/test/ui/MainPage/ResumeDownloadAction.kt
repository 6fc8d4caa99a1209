/*
 * A no-argument callback that asks the view model to resume downloading its task when invoked.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.Network.download.DownloadViewModel
import com.ralnotor.test.dao.DownloadTask

internal class ResumeDownloadAction(
    private val viewModel: DownloadViewModel,
    private val task: DownloadTask
) : () -> Unit {
    override fun invoke() = viewModel.resumeDownload(task)
}

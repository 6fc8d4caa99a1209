/*
 * A no-argument callback that passes its task to the view model's parseDownloadedFile when
 * invoked.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.Network.download.DownloadViewModel
import com.ralnotor.test.dao.DownloadTask

internal class ParseDownloadAction(
    private val viewModel: DownloadViewModel,
    private val task: DownloadTask
) : () -> Unit {
    override fun invoke() = viewModel.parseDownloadedFile(task)
}

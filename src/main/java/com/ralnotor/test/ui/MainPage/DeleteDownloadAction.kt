/*
 * Packages a task's delete as a no-argument callback: remove the file at its path, then clean the
 * view model.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.Network.download.DownloadViewModel
import com.ralnotor.test.dao.DownloadTask

internal class DeleteDownloadAction(
    private val viewModel: DownloadViewModel,
    private val task: DownloadTask
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteFile(task.filePath)
        viewModel.clean()
    }
}

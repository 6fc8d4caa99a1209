/*
 * Shows the message of each add-comment result emitted by a flow through tip.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.Network.AddCommentModel
import com.ralnotor.test.tip

import kotlinx.coroutines.flow.FlowCollector

/** addComment 收集器 */
object AppDownlodAddCommentCollector : FlowCollector<AddCommentModel?> {
    override suspend fun emit(value: AddCommentModel?) {
        // Null emissions are skipped silently.
        if (value != null) {
            tip(value.msg)
        }
    }
}

/*
 * Collects add-comment results from a flow and hands each non-null result's msg to tip.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.Network.AddCommentModel
import com.ralnotor.test.tip
import kotlinx.coroutines.flow.FlowCollector

internal object AddCommentTip : FlowCollector<AddCommentModel?> {
    override suspend fun emit(value: AddCommentModel?) {
        value ?: return
        tip(value.msg)
    }
}

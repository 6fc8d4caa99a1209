/*
 * Syncs one reply's zan count and zan flag from emitted maps of reply id to count.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.ralnotor.test.Network.ReplyComment
import kotlinx.coroutines.flow.FlowCollector

internal class ReplyZanUpdater(
    private val reply: ReplyComment,
    private val replyZan: MutableIntState,
    private val isZan: MutableState<Boolean>
) : FlowCollector<Map<Int, Int>> {
    override suspend fun emit(value: Map<Int, Int>) {
        // A map that lacks this reply's id leaves both states untouched.
        val newZan = value[reply.id] ?: return
        // A changed count for this reply means its like state flipped
        if (replyZan.intValue != newZan) {
            isZan.value = !isZan.value
            // Stored 3, emitted 4: isZan flips and 4 is stored, and a repeated 4 changes nothing.
            replyZan.intValue = newZan
        }
    }
}

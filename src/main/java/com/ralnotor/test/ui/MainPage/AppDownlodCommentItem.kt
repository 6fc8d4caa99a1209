/*
 * Lazy-list item that shows CommentContent; the id must parse as an Int, or toInt throws.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AppDownlodCommentItem(private val id: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        CommentContent(id.toInt())
    }
}

/*
 * Holds app-wide Compose state: dialog and comment visibility flags, the current softid, a search
 * name and the id of the comment being replied to. Composables that read these values recompose
 * when they change.
 */
package com.ralnotor.test

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object ProjectDetail {
    var isShowComment         by mutableStateOf(false)
    var softid                by mutableStateOf("")
    var isShowDialog          by mutableStateOf(false)
    var isShowDialogComment   by mutableStateOf(false)
    var isShowDialogCommentReply by mutableStateOf(false)
    var SearchName   by mutableStateOf("")
    var commentReplyId by mutableStateOf(0)
}

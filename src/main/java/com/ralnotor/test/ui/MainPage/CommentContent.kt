/*
 * Renders the comments tab of the app detail page and posts new comments and replies. Comments
 * arrive as paged data from CommentViewModel, with like overrides from its likeStatus, and the
 * sort chips switch the shared CommentSortManager type. One dialog serves both new comments and
 * replies, chosen by ProjectDetail flags that the write button and each comment's reply button
 * set. Sending goes through AddSoftCommentViewModel, whose emissions refresh the list. Each
 * CommentItem can expand a ReplyList that pages its replies through the view model's per-comment
 * reply state, and each ReplyItem keeps its own like count.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import coil.compose.AsyncImage
import com.ralnotor.test.CommentSortManager
import com.ralnotor.test.Network.Comment
import com.ralnotor.test.Network.ReplyComment
import com.ralnotor.test.ProjectDetail
import com.ralnotor.test.UserMessage
import com.ralnotor.test.ViewModel.AddSoftCommentViewModel
import com.ralnotor.test.error
import com.ralnotor.test.ui.view.CommentViewModel

/**
 * 评论页签：排序、发表评论/回复、评论列表（点赞、回复列表）。列表放在详情页的 LazyColumn 的一项里，
 * 所以这里用 Column 逐条显示。
 */
@Composable
fun CommentContent(softid: Int) {
    // CommentViewModel comes from Hilt and AddSoftCommentViewModel from viewModel(); both keep
    // their state across recompositions of this tab.
    val commentViewModel: CommentViewModel = hiltViewModel()
    val addSoftCommentViewModel: AddSoftCommentViewModel = viewModel()
    val comments = commentViewModel.commentPagingFlow.collectAsLazyPagingItems()
    val isLoading by commentViewModel.isLoading.collectAsState()
    val likeStatus by commentViewModel.likeStatus.collectAsState()
    // "1" selects the newest first and "2" the hottest, matching the chip labels; the value is
    // shared through CommentSortManager.
    val sortType by CommentSortManager.sortTypeFlow.collectAsState()
    // One draft shared by both dialog modes; it is cleared after a send but kept when the dialog
    // is cancelled.
    val content = remember { mutableStateOf("") }

    // There are two separate collectors of getAddComment. This one hands each result to
    // AppDownlodAddCommentCollector, and the next one refreshes the paged list on every emission.
    LaunchedEffect(Unit) { addSoftCommentViewModel.getAddComment().collect(AppDownlodAddCommentCollector) }
    // 发表成功后刷新列表
    LaunchedEffect(Unit) { addSoftCommentViewModel.getAddComment().collect { comments.refresh() } }

    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            FilterChip(
                selected = sortType == "1",
                onClick = { CommentSortManager.switchSortType("1") },
                label = { Text("最新") }
            )
            FilterChip(
                selected = sortType == "2",
                onClick = { CommentSortManager.switchSortType("2") },
                label = { Text("最热") },
                modifier = Modifier.padding(start = 8.dp)
            )
            Spacer(modifier = Modifier.weight(1f))
            TextButton(onClick = { ProjectDetail.isShowDialogComment = true }) { Text("写评论") }
        }
        // The loading line follows the view model's own flag, not the paging load state.
        if (isLoading) {
            Text("评论加载中…", style = MaterialTheme.typography.labelSmall)
        }
        // Every loaded comment is composed, not just the visible ones, because the list sits
        // inside one item of the outer LazyColumn. Reading comments[index] also tells Paging which
        // index was accessed, so reaching the last loaded item lets it fetch the next page.
        // key(comment.id) keeps each comment's remembered state, such as expanded replies, with
        // that comment when the order changes.
        for (index in 0 until comments.itemCount) {
            comments[index]?.let { comment ->
                key(comment.id) { CommentItem(comment, commentViewModel, likeStatus[comment.id]) }
            }
        }
        // A failed refresh shows a retry line. The empty text needs the view model idle, no items
        // and a finished refresh, so it does not flash during the first load.
        if (comments.loadState.refresh is LoadState.Error) {
            Text(
                "评论加载失败，点击重试",
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.clickable { comments.retry() }
            )
        } else if (!isLoading && comments.itemCount == 0 && comments.loadState.refresh is LoadState.NotLoading) {
            Text("暂无评论", style = MaterialTheme.typography.bodySmall)
        }
    }

    // isReply is read when the dialog opens; if both flags are set, the reply mode wins.
    if (ProjectDetail.isShowDialogComment || ProjectDetail.isShowDialogCommentReply) {
        val isReply = ProjectDetail.isShowDialogCommentReply
        // close clears both flags, since either one may have opened the dialog.
        val close = {
            ProjectDetail.isShowDialogComment = false
            ProjectDetail.isShowDialogCommentReply = false
        }
        AlertDialog(
            onDismissRequest = close,
            title = { Text(if (isReply) "回复评论" else "发表评论") },
            text = {
                OutlinedTextField(
                    value = content.value,
                    onValueChange = { content.value = it },
                    placeholder = { Text("说点什么吧") }
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    if (content.value.isBlank()) {
                        // Whitespace-only input is rejected here, and the dialog stays open with
                        // the draft.
                        error("评论内容不能为空")
                    } else {
                        // A reply passes ProjectDetail.commentReplyId as the last argument, and a
                        // new comment passes null. The draft is cleared and the dialog closed
                        // right after the call, without waiting for the result.
                        addSoftCommentViewModel.Login(
                            UserMessage.username,
                            UserMessage.usertoken,
                            softid.toString(),
                            content.value,
                            if (isReply) ProjectDetail.commentReplyId.toString() else null
                        )
                        content.value = ""
                        close()
                    }
                }) { Text("发送") }
            },
            dismissButton = { TextButton(onClick = close) { Text("取消") } }
        )
    }
}

@Composable
private fun CommentItem(comment: Comment, commentViewModel: CommentViewModel, like: CommentViewModel.LikeData?) {
    // While likeStatus has no entry for this comment id, the server's is_zaned and zan_count are
    // shown; once it holds one, that entry overrides both.
    val isLiked = like?.isLike ?: comment.is_zaned
    val likeNum = like?.likeNum ?: comment.zan_count
    // Remembered under key(comment.id) in CommentContent, so it follows the comment rather than
    // the row position.
    val showReplies = remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = comment.usertx,
                contentDescription = null,
                modifier = Modifier.size(36.dp).clip(CircleShape)
            )
            Column(modifier = Modifier.padding(start = 8.dp).weight(1f)) {
                Row {
                    Text(comment.nickname, style = MaterialTheme.typography.titleSmall)
                    comment.title.forEach {
                        Text(
                            it.title,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(start = 4.dp)
                        )
                    }
                }
                Text(comment.comdate, style = MaterialTheme.typography.labelSmall)
            }
            // Passes the id together with the liked flag and count currently shown.
            IconButton(onClick = { commentViewModel.toggleLike(comment.id, isLiked, likeNum) }) {
                Icon(
                    imageVector = if (isLiked) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                    contentDescription = if (isLiked) "取消点赞" else "点赞"
                )
            }
            Text("$likeNum", style = MaterialTheme.typography.labelSmall)
        }
        Text(comment.content, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(start = 44.dp, top = 4.dp))
        // Reply stores the comment id in ProjectDetail before raising the reply flag, so the
        // dialog sends it as the reply target.
        Row(modifier = Modifier.padding(start = 36.dp)) {
            TextButton(onClick = {
                ProjectDetail.commentReplyId = comment.id
                ProjectDetail.isShowDialogCommentReply = true
            }) { Text("回复") }
            // The replies button appears only when replynum > 0. Each expand calls loadFirstPage
            // again, while a collapse only hides the list.
            if (comment.replynum > 0) {
                TextButton(onClick = {
                    showReplies.value = !showReplies.value
                    if (showReplies.value) commentViewModel.loadFirstPage(comment.id, UserMessage.username)
                }) { Text(if (showReplies.value) "收起回复" else "查看${comment.replynum}条回复") }
            }
        }
        if (showReplies.value) {
            ReplyList(comment.id, commentViewModel)
        }
    }
}

@Composable
private fun ReplyList(commentId: Int, commentViewModel: CommentViewModel) {
    // Each comment has its own reply state flow from getReplyState(commentId).
    val replyState by commentViewModel.getReplyState(commentId).collectAsState()
    Column(modifier = Modifier.padding(start = 44.dp)) {
        replyState.replies.forEach { reply ->
            key(reply.id) { ReplyItem(reply, commentViewModel) }
        }
        if (replyState.isLoading) {
            Text("加载中…", style = MaterialTheme.typography.labelSmall)
        }
        // Tapping the error retries what failed: the first page when nothing is loaded, otherwise
        // the next page.
        replyState.error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.clickable {
                if (replyState.replies.isEmpty()) commentViewModel.loadFirstPage(commentId, UserMessage.username)
                else commentViewModel.loadNextPage(commentId, UserMessage.username)
            })
        }
        // More replies are offered only with some replies shown, more pages left, no load running
        // and no error, so this button never appears alongside the retry line.
        if (replyState.hasMore && !replyState.isLoading && replyState.error == null && replyState.replies.isNotEmpty()) {
            TextButton(onClick = { commentViewModel.loadNextPage(commentId, UserMessage.username) }) { Text("加载更多回复") }
        }
    }
}

@Composable
private fun ReplyItem(reply: ReplyComment, commentViewModel: CommentViewModel) {
    // Local copies seeded once from the reply. The like button reads them, and ReplyZanUpdater
    // receives them together with the reply.
    val replyZan = remember { mutableIntStateOf(reply.zan_count) }
    val isZan = remember { mutableStateOf(reply.is_zaned) }
    // Keyed on reply.id; every replyLikeMap emission is passed to ReplyZanUpdater with this reply
    // and its local counters.
    LaunchedEffect(reply.id) { commentViewModel.replyLikeMap.collect(ReplyZanUpdater(reply, replyZan, isZan)) }
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(modifier = Modifier.weight(1f)) {
            // Shows "A 回复 B" when replyto_nickname is set, and only the author's nickname when it
            // is null or empty.
            Text(
                if (reply.replyto_nickname.isNullOrEmpty()) reply.nickname else "${reply.nickname} 回复 ${reply.replyto_nickname}",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary
            )
            Text(reply.content, style = MaterialTheme.typography.bodySmall)
        }
        // Sends the current count and liked flag shown by this row.
        IconButton(onClick = {
            commentViewModel.replyLikeComment(reply.id, UserMessage.username, UserMessage.usertoken, replyZan.intValue, isZan.value)
        }) {
            Icon(
                imageVector = if (isZan.value) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                contentDescription = if (isZan.value) "取消点赞回复" else "点赞回复"
            )
        }
        Text("${replyZan.intValue}", style = MaterialTheme.typography.labelSmall)
    }
}

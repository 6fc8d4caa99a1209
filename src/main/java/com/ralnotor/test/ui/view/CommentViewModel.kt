/*
 * Backs a comment screen with three parts: paged top-level comments, like counts and per-comment
 * reply pages. The paged comments are rebuilt from a fresh Pager each time the shared sort type
 * emits, and the result is shared with a replay of one and cached in viewModelScope. Top-level
 * likes go through the repository and are stored only after success. Reply likes call the network
 * object directly and always write a count. Reply pages live in one MutableStateFlow per comment
 * id, created lazily by whichever of getReplyState, loadFirstPage or loadNextPage runs first for
 * that id.
 */
package com.ralnotor.test.ui.view

import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.ralnotor.test.CommentSortManager
import com.ralnotor.test.Network.Comment
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.ReplyComment
import com.ralnotor.test.ProjectDetail
import com.ralnotor.test.UserMessage
import com.ralnotor.test.tip
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

@HiltViewModel
class CommentViewModel @Inject constructor(
    private val repository: CommentRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * True from the moment a sort type starts loading until its Pager emits its first PagingData;
     * the catch block below also clears it.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Each emission of this flow cancels the running Pager collection and starts a new one.
     */
    private val sortTypeFlow = CommentSortManager.sortTypeFlow

    /**
     * Each sort type change cancels the previous inner flow, emits an empty list first so the old
     * sort's comments disappear, then emits the new Pager's PagingData values (a refresh brings a new one).
     */
    val commentPagingFlow: Flow<PagingData<Comment>> = sortTypeFlow
        .flatMapLatest { type ->
            flow {
                _isLoading.value = true
                emit(PagingData.empty())

                // The factory reads ProjectDetail.softid and UserMessage.username each time the
                // Pager creates a source, so a refresh uses the values current then, while type
                // stays fixed for this sort emission.
                Pager(
                    config = PagingConfig(pageSize = 10, initialLoadSize = 10),
                    pagingSourceFactory = {
                        CommentPagingSource(
                            ProjectDetail.softid,
                            UserMessage.username,
                            type = type
                        )
                    }
                ).flow.collect { data ->
                    _isLoading.value = false
                    emit(data)
                }
            }
        }
        .catch {
            // After an error the upstream completes, so later sort changes are no longer
            // collected; the shared replay keeps the last emitted value.
            _isLoading.value = false
            Log.e("CommentViewModel", "加载评论失败", it)
        }
        .flowOn(Dispatchers.IO)
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000), replay = 1)
        .cachedIn(viewModelScope)


    /**
     * Comment id to like state, written only after a successful request, so ids never toggled have
     * no entry.
     */
    private val _likeStatus = MutableStateFlow<Map<Int, LikeData>>(emptyMap())
    val likeStatus: StateFlow<Map<Int, LikeData>> = _likeStatus.asStateFlow()

    /**
     * The new state comes from the caller's values: liked with 5 becomes unliked with 4, unliked
     * with 5 becomes liked with 6. A failed result leaves the map unchanged, and an exception is
     * only logged.
     */
    fun toggleLike(commentId: Int, currentIsLiked: Boolean, likeNum:Int) {
        viewModelScope.launch {
            try {
                // 计算切换后的状态，请求成功后才写入
                val newLikeData = if (currentIsLiked) {
                    LikeData(isLike = false, likeNum - 1)
                } else {
                    LikeData(isLike = true, likeNum + 1)
                }

                // 网络请求点赞
                val result = repository.likeComment(
                    commentId,
                    UserMessage.username,
                    UserMessage.usertoken
                )

                if (result.isSuccess) {
                    // 更新状态为新状态
                    val newMap = HashMap(_likeStatus.value).apply {
                        put(commentId, newLikeData)
                    }
                    _likeStatus.value = newMap
                }
            } catch (e: Exception) {
                // 错误处理
                Log.e("LikeError", "点赞失败：${e.message}")
            }
        }
    }
    data class LikeData(
        val isLike: Boolean,
        val likeNum: Int
    )

    /**
     * A plain map, not a flow. Entries are added on demand and never removed while the ViewModel
     * lives.
     */
    private val _replyStates = mutableMapOf<Int, MutableStateFlow<ReplyPageState>>()

    /**
     * Returns the same flow instance that the two loaders write to for this id.
     */
    fun getReplyState(commentId: Int): StateFlow<ReplyPageState> {
        return _replyStates.getOrPut(commentId) {
            MutableStateFlow(ReplyPageState())
        }
    }

    fun loadFirstPage(commentId: Int, username: String) {
        val stateFlow = _replyStates.getOrPut(commentId) { MutableStateFlow(ReplyPageState()) }

        viewModelScope.launch {
            // Skips while a load runs or after hasMore turned false. Because hasMore starts true,
            // the first call proceeds.
            if (stateFlow.value.isLoading || !stateFlow.value.hasMore) return@launch

            stateFlow.value = stateFlow.value.copy(isLoading = true, error = null)

            try {
                val response = repository.getSoftReplyCom(
                    commentId = commentId.toString(),
                    username = username,
                    page = 1,
                    pageSize = "8"
                )

                val replies = response.data.comments
                val total = response.data.total
                // For example, 8 replies of a total of 20 gives true, and 5 of 5 gives false.
                val hasMore = replies.size < total

                // Replaces the whole state, dropping earlier replies and any error.
                stateFlow.value = ReplyPageState(
                    currentPage = 1,
                    replies = replies,
                    hasMore = hasMore,
                    isLoading = false
                )
            } catch (e: Exception) {
                // Keeps the existing replies and page and only adds the retry message.
                stateFlow.value = stateFlow.value.copy(
                    isLoading = false,
                    error = "加载失败，点击重试"
                )
            }
        }
    }

    fun loadNextPage(commentId: Int, username: String) {
        val stateFlow = _replyStates.getOrPut(commentId) { MutableStateFlow(ReplyPageState()) }

        viewModelScope.launch {
            val currentState = stateFlow.value
            // One snapshot is read here and reused for both the success and failure writes.
            if (currentState.isLoading || !currentState.hasMore || currentState.currentPage < 1) return@launch

            stateFlow.value = currentState.copy(isLoading = true, error = null)

            try {
                val nextPage = currentState.currentPage + 1
                val response = repository.getSoftReplyCom(
                    commentId = commentId.toString(),
                    username = username,
                    page = nextPage,
                    pageSize = "8"
                )

                // Pages accumulate: 8 existing plus 8 new gives 16 of 20, so there are more. Page
                // 3 adding 4 reaches 20 and ends paging.
                val newReplies = currentState.replies + response.data.comments
                val total = response.data.total
                val hasMore = newReplies.size < total

                stateFlow.value = currentState.copy(
                    currentPage = nextPage,
                    replies = newReplies,
                    hasMore = hasMore,
                    isLoading = false,
                    error = null
                )
            } catch (e: Exception) {
                // Restores the snapshot, so currentPage is unchanged and a retry asks for the same
                // page again.
                stateFlow.value = currentState.copy(
                    isLoading = false,
                    error = "加载失败，点击重试"
                )
            }
        }
    }

    data class ReplyPageState(
        val currentPage: Int = 1,
        val replies: List<ReplyComment> = emptyList(),
        val hasMore: Boolean = true,
        val isLoading: Boolean = false,
        val error: String? = null
    )


    /**
     * Reply id to displayed like count, written on success, on error response and on exception
     * alike.
     */
    private val _replyLikeMap = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val replyLikeMap: StateFlow<Map<Int, Int>> = _replyLikeMap.asStateFlow()


    fun replyLikeComment(commentId: Int, username: String, token: String, zanInt: Int ,isZan: Boolean) {
        viewModelScope.launch {
                try {
                    val response = RalnoTorNetwork.SoftComZan(10000, username,  token, commentId.toString())

                    Log.d(TAG, "likeComment: $response")

                    // Only code 200 counts as success; any other code shows a tip with the
                    // message.
                    if (response.code == 200) {
                        Log.d(TAG, "likeComment: code == 200")
                        // isZan means the reply is currently liked, so 7 becomes 6; otherwise 7
                        // becomes 8.
                        val newLikeNum = if (isZan) zanInt - 1 else zanInt + 1
                        // += builds a new map in which this entry replaces any earlier count for
                        // the id.
                        _replyLikeMap.value += mapOf(commentId to newLikeNum)
                    } else {
                        tip(Exception("接口失败：${response.msg}").toString())
                        // Writes back the count passed in, which restores the value shown before
                        // the tap.
                        _replyLikeMap.value += mapOf(commentId to zanInt) // 失败回滚
                    }
                } catch (e: Exception) {
                    // 错误回滚
                    _replyLikeMap.value += mapOf(commentId to zanInt)
                }

        }
    }
}

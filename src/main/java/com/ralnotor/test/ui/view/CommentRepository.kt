/*
 * Gives screens a Paging flow of comments built on CommentPagingSource, two ways to like a comment
 * and a reply fetch, all through RalnoTorNetwork with appid 10000. The like calls treat only code
 * 200 as success: on any other code they show the message with tip and report either a failure or
 * an unchanged count.
 */
package com.ralnotor.test.ui.view

import android.util.Log
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.ralnotor.test.Network.Comment
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.ReplyCom
import com.ralnotor.test.Network.SoftComZanData
import com.ralnotor.test.tip
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

/**
 * Each getCommentPagingData call builds a new Pager whose cache is held in GlobalScope, so the
 * cache is not tied to any screen's lifetime.
 */
class CommentRepository @Inject constructor() {

    // 创建 PagingData 的 Flow
    fun getCommentPagingData(softid: String, username: String, type:String): Flow<PagingData<Comment>> = Pager(
        config = PagingConfig(
            pageSize = 10, //每页数据量
            prefetchDistance = 2, // 预加载距离
            enablePlaceholders = false,
            initialLoadSize = 10//首次加载数量
        ),
        pagingSourceFactory = {
            CommentPagingSource(softid, username, type = type) // 创建我们自定义的加载源
        }
    ).flow
        .flowOn(Dispatchers.IO) // 上游在IO线程
        .cachedIn(GlobalScope)

    //点赞
    suspend fun likeComment(
        commentId: Int,
        username: String,
        token: String
    ): Result<SoftComZanData> {
        // A thrown exception becomes a failure without any tip, while a non-200 code shows the tip
        // and also fails.
        return try {
            val response = RalnoTorNetwork.SoftComZan(10000, username, token, commentId.toString())
            Log.d(TAG, "likeComment: $response")
            if (response.code == 200) {
                Log.d(TAG, "likeComment: code == 200")
                Result.success(response.data)
            } else {
                tip(Exception("接口失败：${response.msg}").toString())
                Result.failure(Exception("接口失败：${response.msg}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    //点赞
    suspend fun replyLikeComment(
        commentId: Int,
        username: String,
        token: String,
        currentLike: Int
    ): Int {
        // Returns the count to display: currentLike + 1 on code 200 (e.g. 4 becomes 5), and
        // currentLike unchanged on any other code or exception.
        return try {
            val response = RalnoTorNetwork.SoftComZan(10000, username, token, commentId.toString())
            Log.d(TAG, "likeComment: $response")
            if (response.code == 200) {
                Log.d(TAG, "likeComment: code == 200")
                currentLike+1
            } else {
                tip(Exception("接口失败：${response.msg}").toString())
                currentLike
            }
        } catch (e: Exception) {
            currentLike
        }

    }


    suspend fun getSoftReplyCom(
        commentId: String,
        username: String,
        page: Int,
        pageSize: String
    ): ReplyCom{
        // Exceptions are not caught here, so they reach the caller.
        return RalnoTorNetwork.GetSoftReplyCom(10000, commentId, username, page, pageSize)

    }

}

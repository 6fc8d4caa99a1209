/*
 * Loads one user's comments for a soft id page by page through RalnoTorNetwork, and turns each
 * response into a Paging page with previous and next page numbers.
 */
package com.ralnotor.test.ui.view

import android.util.Log
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.ralnotor.test.Network.Comment
import com.ralnotor.test.Network.RalnoTorNetwork

class CommentPagingSource (
    private val softid: String,
    private val username: String,
    private val appid: Int = 10000,
    private val type: String = "1")
    : PagingSource<Int, Comment>() { // Int 代表页码类型，Comment 是你的数据类

    // 核心方法：加载数据
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Comment> {
        // The next key is set only while loadSize times page is below the total, e.g. with
        // loadSize 10 and total 25, page 2 gives 20 < 25 and page 3 gives 30, which ends paging;
        // any exception becomes LoadResult.Error.
        return try {
            // 1. 确定当前需要加载的页码（默认为第1页）
            val page = params.key ?: 1
            // 2. 调用你的网络请求，传入当前页码和每页大小
            val response = RalnoTorNetwork.GetSoftComment(appid, softid, username, type, page, params.loadSize.toString())
            Log.d("paging3", "load: $response")

            // 3. 将API返回的数据转换为 LoadResult.Page 对象
            LoadResult.Page(
                data = response.data.comments, // 【关键】你的数据列表
                prevKey = if (page > 1) page - 1 else null, // 前一页的key，第一页为null
                nextKey = if (params.loadSize * page < response.data.total) page + 1 else null // 下一页的key，加载完毕为null
            )
        } catch (exception: Exception) {
            // 如果网络请求失败，返回错误结果
            return LoadResult.Error(exception)
        }
    }

    // 可选：当数据需要刷新时的地方调用，如下拉刷新
    override fun getRefreshKey(state: PagingState<Int, Comment>): Int? {
        // A refresh always restarts at page 1, no matter where the list was scrolled.
        return 1 // 通常返回1
    }

}

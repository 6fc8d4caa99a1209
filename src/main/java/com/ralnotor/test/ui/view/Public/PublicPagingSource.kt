/*
 * Loads pages of ProjectData from the network for the Paging library, with page numbers starting
 * at 1 and paging stopping once a response comes back empty.
 */
package com.ralnotor.test.ui.view.Public

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.ProjectData

class PublicPagingSource : PagingSource<Int,ProjectData>() {
    /**
     * The requested loadSize is capped at 10, so a request for 20 is sent as "10". nextKey checks
     * the raw response before de-duplication, so a page whose items were all duplicates still
     * moves on to the next page.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProjectData> {
        return try{
            // 获取当前页码
            val page = params.key ?: 1
            // 获取每页加载数量
            val pageSize = params.loadSize.coerceAtMost(10)
            // 调用网络请求
            val response = RalnoTorNetwork.getProject(10000, "萌友分享", page, pageSize.toString())
            // 按 id 去重数据
            val distinctData = response.data.distinctBy { it.id }
            // 返回分页结果
            LoadResult.Page(
                data = distinctData,
                prevKey = if (page > 1) page - 1 else null,
                nextKey = if (response.data.isNotEmpty()) page + 1 else null
            )

        }
        catch (e: Exception){
            LoadResult.Error(e)
        }
    }

    /**
     * Refresh ignores the anchor position and always starts again at page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ProjectData>): Int? {
        // 刷新时始终从第一页开始加载
        return 1
    }
}

/*
 * Loads one page of project data from the network for a fixed app id and class name, with pages
 * keyed by 1-based page numbers. A page that comes back empty ends forward paging.
 */
package com.ralnotor.test.ui.view

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.StateChange

class ProjectPagingSource(private val appId: Int, private val className: String) : PagingSource<Int, ProjectData>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProjectData> {
        // Any exception thrown while fetching becomes LoadResult.Error, so the Paging library
        // reports the failure rather than the load throwing.
        return try {
            // 获取当前页码
            val page = params.key ?: 1
            // 每页加载的数据量
            val pageSize = params.loadSize.coerceAtMost(10)

            // The page size is capped at 10 and sent as text. For example, a loadSize of 20
            // requests "10".
            val callback= RalnoTorNetwork.getProject(appId, className,page,"$pageSize")
            // The flag is set only after the fetch returns. ProjectViewModel.selectClass sets it
            // back to false.
            StateChange.isloading =true

            // 创建包含数据和分页信息的页面
            LoadResult.Page(
                data = callback.data,
                prevKey = if (page > 1) page - 1 else null,
                nextKey = if (callback.data.isNotEmpty()) page + 1 else null
            )
        } catch (e: Exception) {
            // 处理异常，返回错误结果
            LoadResult.Error(e)
        }
    }

    /**
     * Finds the page holding the anchor from its neighbours. If prevKey is 2, it returns 3. On the
     * first page prevKey is null, so a nextKey of 2 gives 1. With no anchor it returns null, and
     * loading starts from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, ProjectData>): Int? {
        // 处理刷新时的页码
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

}

/*
 * Serves pages of ProjectData from RalnoTorNetwork.getHotGame to the Paging library. Pages are
 * numbered from 1, and any exception is returned as an error page instead of being thrown.
 */
package com.ralnotor.test.ui.paging.pagingResources

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.ProjectData

class HotGamePagingSource: PagingSource<Int, ProjectData>(){
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ProjectData> {
        val page = params.key ?: 1
        // Each request is capped at 10 items, so the ViewModel's load size of 20 is sent as limit
        // "10".
        val pageSize = params.loadSize.coerceAtMost(10)

        return try {
            val data = RalnoTorNetwork.getHotGame(
                appid = 10000,
                page = page.toString(),
                limit = pageSize.toString(),
            )

            val filteredData = data.data.distinctBy { it.id }
            // Duplicates are removed only within this page. The next key checks the unfiltered
            // list, so loading stops only when the server returns no items.
            LoadResult.Page(
                data = filteredData,
                prevKey = if (page > 1) page - 1 else null,
                nextKey = if (data.data.isNotEmpty()) page + 1 else null
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    /**
     * A refresh always restarts at page 1, whatever the scroll position was.
     */
    override fun getRefreshKey(state: PagingState<Int, ProjectData>): Int? = 1
}

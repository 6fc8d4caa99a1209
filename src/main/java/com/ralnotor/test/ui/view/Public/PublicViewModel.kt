/*
 * Exposes a Flow of paged ProjectData that builds a fresh PublicPagingSource for each load
 * generation. The Flow is cached in viewModelScope, so collectors share the pages already loaded.
 */
package com.ralnotor.test.ui.view.Public

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.ralnotor.test.Network.ProjectData

import kotlinx.coroutines.flow.Flow

class PublicViewModel : ViewModel() {
    private val PAGE_SIZE = 20
    /**
     * A null initialKey makes the source start at page 1, and the source caps each load at 10
     * items.
     */
    val pagingDataFlow: Flow<PagingData<ProjectData>> = Pager(
        config = PagingConfig(
            pageSize = PAGE_SIZE,
            enablePlaceholders = false,
            // 首次加载大小，可单独设置
            initialLoadSize = PAGE_SIZE
        ),
        initialKey = null,
        pagingSourceFactory = { PublicPagingSource() }
    )
        .flow
        .cachedIn(viewModelScope) // 重要：缓存数据防止配置变更时数据丢失
}

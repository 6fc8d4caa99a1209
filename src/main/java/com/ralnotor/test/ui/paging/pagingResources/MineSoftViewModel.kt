/*
 * Exposes one Flow of the user's paged ProjectData for the UI. The Pager creates a new
 * MineSoftPagingSource on each invalidation, and cachedIn keeps loaded pages in viewModelScope
 * until the ViewModel is cleared.
 */
package com.ralnotor.test.ui.paging.pagingResources

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.ralnotor.test.Network.ProjectData
import kotlinx.coroutines.flow.Flow

class MineSoftViewModel: ViewModel(){
    /**
     * This value is used for both the page size and the initial load size, but the source caps
     * each request at 10.
     */
    private val PAGE_SIZE = 20
    val pagingDataFlow: Flow<PagingData<ProjectData>> = Pager(
        config = PagingConfig(
            pageSize = PAGE_SIZE,
            enablePlaceholders = false,
            initialLoadSize = PAGE_SIZE
        ),
        pagingSourceFactory = { MineSoftPagingSource() }
    ).flow.cachedIn(viewModelScope)
}

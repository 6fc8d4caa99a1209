/*
 * Gives the project screen its network data. It fetches the top-level class tree wrapped in a
 * Result. It also builds a Pager flow of project pages for one class name.
 */
package com.ralnotor.test.ui.view

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.Paging
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.tools.Result

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow

@Singleton
class ProjectRepository @Inject constructor() {

    /**
     * A non-200 code becomes an Error carrying the server's msg. Thrown exceptions are also
     * returned as Error, so callers branch on the Result.
     */
    suspend fun getClasses(appId: Int):Result<List<Paging>> {
        return try {
            // 获取一级分类数据
            val callback = RalnoTorNetwork.getProjectTree(appId)
            if (callback.code == 200) {
                Result.Success(callback.data)
            } else {
                Result.Error(Exception(callback.msg))
            }
        } catch (e: Exception) {
            Result.Error(e)
        }
    }
    /**
     * The factory builds a new ProjectPagingSource for each refresh, always with app id 10000. A
     * null class name becomes an empty string. With prefetchDistance 5, the next page is requested
     * when the list is within 5 items of its end.
     */
    fun getPagingDara(className: String?): Flow<PagingData<ProjectData>> {
        // 执行分页查询
        return Pager(
            config = PagingConfig(pageSize = 10, prefetchDistance = 5, initialLoadSize = 10),
            pagingSourceFactory = { ProjectPagingSource(10000,className?:"") }
        ).flow

    }

}

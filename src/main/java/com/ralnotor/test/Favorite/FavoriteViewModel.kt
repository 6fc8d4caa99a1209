/*
 * Connects a favorites screen to a local database through a repository built from the database's
 * category and game DAOs. Reads become flows, and some are turned into StateFlows kept in
 * viewModelScope. Each write runs as a coroutine in that scope and returns its Job.
 */
package com.ralnotor.test.Favorite

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.dao.FavoriteCategory
import com.ralnotor.test.dao.FavoriteDatabase
import com.ralnotor.test.dao.FavoriteGame
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 收藏页面 ViewModel
 * 功能: 管理收藏数据的 UI 展示和交互逻辑
 */
class FavoriteViewModel(
    application: Application
) : AndroidViewModel(application) {

    // 数据库与仓库
    private val database: FavoriteDatabase = FavoriteDatabase.getInstance(application)
    internal val repository: FavoriteRepository = FavoriteRepository(
        database.categoryDao(),
        database.gameDao()
    )

    // UI 状态：分类列表
    private val _categories: StateFlow<List<FavoriteCategory>> = repository.getAllCategories()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    /**
     * Built once, so every caller shares one upstream collection that stops five seconds after the
     * last collector leaves and starts with an empty list.
     */
    fun getCategories(): StateFlow<List<FavoriteCategory>> = _categories

    /**
     * 根据分类 ID 获取游戏列表
     * @param categoryId 分类 ID
     * @return 包含游戏列表的 StateFlow
     */
    fun getGamesByCategoryId(categoryId: Int): StateFlow<List<FavoriteGame>> {
        // Each call builds a new StateFlow, so callers should keep the result rather than call
        // this again on every recomposition or refresh.
        return repository.getGamesByCategoryId(categoryId)
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.WhileSubscribed(5000),
                initialValue = emptyList()
            )
    }

    // --- 对外暴露的操作方法 ---

    /** 判断是否已收藏 */
    fun isGameFavorite(gameId: Int): Flow<Boolean> {
        // A null row means the game is not favorited, and any upstream error is turned into false
        // instead of ending the flow.
        return repository.isGameFavorite(gameId)
            .map { it != null }
            .catch { emit(false) }
    }

    /** 收藏游戏 */
    fun favoriteGame(game: ProjectData, categoryId: Int = -1) = viewModelScope.launch {
        // -1 means use the default category, whose ID is read from the repository before the game
        // is saved.
        val finalCategoryId = if (categoryId == -1) {
            repository.getDefaultCategoryId()
        } else {
            categoryId
        }
        repository.favoriteGame(game, finalCategoryId)
    }

    fun unfavoriteGame(gameId: Int) = viewModelScope.launch {
        repository.unfavoriteGame(gameId)
    }

    fun initDefaultCategory() = viewModelScope.launch {
        // The returned ID is discarded; the call is made only for what the repository does while
        // resolving it.
        repository.getDefaultCategoryId()
    }

    fun deleteCategory(category: FavoriteCategory) = viewModelScope.launch {
        repository.deleteCategory(category)
    }

    fun createCategory(name: String) = viewModelScope.launch {
        val category = FavoriteCategory(categoryName = name)
        repository.insertCategory(category)
    }

    /** 创建分类并检查重复 */
    fun createCategorySafely(name: String) = viewModelScope.launch {
        if (repository.isCategoryExists(name)) {
            Log.w("FavoriteViewModel", "分类已存在: $name")
            return@launch
        }
        // createCategory launches its own coroutine, so this Job can finish before the insert
        // does.
        createCategory(name)
    }

    /** 根据ID获取分类 */
    fun getCategoryById(categoryId: Int): Flow<FavoriteCategory?> {
        return repository.getCategoryById(categoryId)
    }

    /** 获取所有分类的Flow流 */
    fun getAllCategoriesFlow(): Flow<List<FavoriteCategory>> {
        // Unlike getCategories, this returns the unshared flow, so each collector runs its own
        // query.
        return repository.getAllCategories()
    }

}

/*
 * Wraps the favorite category and favorite game DAOs. Read methods pass the DAO flows through
 * unchanged. Suspend methods either do one write or take the first value a flow emits as a
 * one-time lookup. A game is saved by copying fields of a ProjectData into a FavoriteGame linked
 * to a category id, so the caller picks a category first, for example with getDefaultCategoryId.
 */
package com.ralnotor.test.Favorite

import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.dao.FavoriteCategory
import com.ralnotor.test.dao.FavoriteCategoryDao
import com.ralnotor.test.dao.FavoriteGame
import com.ralnotor.test.dao.FavoriteGameDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

class FavoriteRepository(
    private val categoryDao: FavoriteCategoryDao,
    private val gameDao: FavoriteGameDao
) {
    fun getAllCategories(): Flow<List<FavoriteCategory>> = categoryDao.getAllCategories()

    fun getGamesByCategoryId(categoryId: Int): Flow<List<FavoriteGame>> = gameDao.getGamesByCategoryId(categoryId)

    fun isGameFavorite(gameId: Int): Flow<FavoriteGame?> = gameDao.isGameFavorite(gameId)

    suspend fun createDefaultCategory() {
        val defaultCategory = FavoriteCategory(categoryName = "我的收藏")
        categoryDao.insertCategory(defaultCategory)
    }

    /**
     * Looks up the default category by its fixed name. If that first lookup gives null, it inserts
     * the category and reads the same name again, so the first call on an empty table creates it.
     */
    suspend fun getDefaultCategoryId(): Int {
        val category = categoryDao.getCategoryByName("我的收藏").firstOrNull()
        return category?.id ?: run {
            createDefaultCategory()
            categoryDao.getCategoryByName("我的收藏").first()!!.id
        }
    }

    suspend fun favoriteGame(game: ProjectData, categoryId: Int) {
        // game.id becomes gameId and the other listing fields are copied as they are. The category
        // comes from the caller, not from the game.
        val favoriteGame = FavoriteGame(
            gameId = game.id,
            apkdownnum = game.apkdownnum,
            apkicon = game.apkicon,
            apkname = game.apkname,
            apkupdate = game.apkupdate,
            apkusenickname = game.apkusenickname,
            apkusername = game.apkusername,
            classname = game.classname,
            introduce = game.introduce,
            categoryId = categoryId  // 使用传入的categoryId
        )
        gameDao.insertGame(favoriteGame)
    }

    suspend fun unfavoriteGame(gameId: Int) {
        gameDao.deleteGameById(gameId)
    }

    suspend fun deleteCategory(category: FavoriteCategory) {
        categoryDao.deleteCategory(category)
    }

    suspend fun insertCategory(category: FavoriteCategory) {
        categoryDao.insertCategory(category)
    }

    // 检查分类名是否已存在
    suspend fun getCategoryByName(name: String): FavoriteCategory? {
        // Reads only the first emitted value, so this is a one-time check rather than an ongoing
        // subscription.
        return categoryDao.getCategoryByName(name).firstOrNull()
    }

    // 检查分类名是否存在（更简洁的版本）
    suspend fun isCategoryExists(name: String): Boolean {
        return categoryDao.getCategoryByName(name).firstOrNull() != null
    }

    fun getCategoryById(categoryId: Int): Flow<FavoriteCategory?> {
        return categoryDao.getCategoryById(categoryId)
    }
}

/*
 * Runs FavoriteRepository on the real Room database from FavoriteDatabase. It checks the default
 * category, moving a favorite game between categories, and removing it. The steps depend on each
 * other in order: later assertions reuse the default id from the first call, the second category's
 * id found by name, and the favorite row made by favoriteGame.
 */
package com.ralnotor.test.data

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.test.Favorite.FavoriteRepository
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.dao.FavoriteCategory
import com.ralnotor.test.dao.FavoriteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class FavoriteRepositoryTest {

    @Test
    fun defaultCategoryIsCreatedOnceAndHoldsOneRowPerGame() = runBlocking {
        val db = FavoriteDatabase.getInstance(ApplicationProvider.getApplicationContext())
        withContext(Dispatchers.IO) { db.clearAllTables() } // the database is a process-wide singleton
        val repository = FavoriteRepository(db.categoryDao(), db.gameDao())
        // Argument order matters here. The assertions below look the game up by 7, not by the 5 in
        // first position, and read its name 游戏 from the third.
        val game = ProjectData(5, "icon", "游戏", "2024", "作者", "author", 4.5f, "休闲", 7, "简介", 2)

        val defaultId = repository.getDefaultCategoryId()
        // A second call must return the same id, so the default category is made only once. The
        // listing then holds exactly that one name.
        assertEquals(defaultId, repository.getDefaultCategoryId())
        assertEquals(listOf("我的收藏"), repository.getAllCategories().first().map { it.categoryName })

        repository.favoriteGame(game, defaultId)
        assertEquals("游戏", repository.getGamesByCategoryId(defaultId).first().single().apkname)

        // A second category: the same game moves there instead of being stored twice.
        assertFalse(repository.isCategoryExists("单机"))
        repository.insertCategory(FavoriteCategory(categoryName = "单机"))
        assertTrue(repository.isCategoryExists("单机"))
        val otherId = repository.getCategoryByName("单机")!!.id
        repository.favoriteGame(game, otherId)
        // isGameFavorite gives a Flow whose first value is the row or null. After the second
        // favoriteGame, the row carries the new category and the default category is empty.
        assertEquals(otherId, repository.isGameFavorite(7).first()!!.categoryId)
        assertTrue(repository.getGamesByCategoryId(defaultId).first().isEmpty())

        repository.unfavoriteGame(7)
        assertNull(repository.isGameFavorite(7).first())
    }
}

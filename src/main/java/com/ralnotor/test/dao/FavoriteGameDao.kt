/*
 * Room queries on favorite_games: reads return Flows that re-emit when the table changes, and
 * writes are suspend functions to call from a coroutine.
 */
package com.ralnotor.test.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteGameDao {
    @Query("SELECT * FROM favorite_games WHERE categoryId = :categoryId ORDER BY favoriteTime DESC")
    fun getGamesByCategoryId(categoryId: Int): Flow<List<FavoriteGame>>
    
    /**
     * Emits the stored row, or null when no favorite has this gameId.
     */
    @Query("SELECT * FROM favorite_games WHERE gameId = :gameId")
    fun isGameFavorite(gameId: Int): Flow<FavoriteGame?>
    
    @Query("SELECT COUNT(*) FROM favorite_games WHERE classname = :name")
    fun isCategoryExists(name: String): Flow<Int>
    
    /**
     * REPLACE overwrites any existing row with the same gameId instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertGame(game: FavoriteGame)
    
    @Query("DELETE FROM favorite_games WHERE gameId = :gameId")
    suspend fun deleteGameById(gameId: Int)
    
    @Delete
    suspend fun deleteGame(game: FavoriteGame)
}

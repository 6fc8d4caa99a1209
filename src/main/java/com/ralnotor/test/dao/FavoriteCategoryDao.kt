/*
 * Room DAO over category_table: reads return Flows that emit again whenever the table changes,
 * while writes are suspend calls.
 */
package com.ralnotor.test.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteCategoryDao {
    
    /**
     * Newest categories come first, ordered by createTime.
     */
    @Query("SELECT * FROM category_table ORDER BY createTime DESC")
    fun getAllCategories(): Flow<List<FavoriteCategory>>
    
    /**
     * With id 0 Room generates a key and returns it; an existing id replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategory(category: FavoriteCategory): Long
    
    @Update
    suspend fun updateCategory(category: FavoriteCategory)
    
    @Delete
    suspend fun deleteCategory(category: FavoriteCategory)
    
    /**
     * Emits null when no name matches; LIMIT 1 keeps one row if names repeat.
     */
    @Query("SELECT * FROM category_table WHERE categoryName = :name LIMIT 1")
    fun getCategoryByName(name: String): Flow<FavoriteCategory?>
    
    @Query("SELECT * FROM category_table WHERE id = :id LIMIT 1")
    fun getCategoryById(id: Int): Flow<FavoriteCategory?>
}

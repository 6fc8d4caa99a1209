/*
 * Room row for a named favorite category, with a generated id and a creation timestamp.
 */
package com.ralnotor.test.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "category_table")
data class FavoriteCategory(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val categoryName: String,
    val createTime: Long = System.currentTimeMillis()
)

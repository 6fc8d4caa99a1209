/*
 * Room table row for one favorited game, keyed by gameId so each game is stored once; favoriteTime
 * defaults to creation time and orders category lists newest first.
 */
package com.ralnotor.test.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "favorite_games")
data class FavoriteGame(
    @PrimaryKey val gameId: Int,
    val categoryId: Int,
    val apkdownnum: Int = 0,
    val apkicon: String = "",
    val apkname: String = "",
    val apkupdate: String = "",
    val apkusenickname: String = "",
    val apkusername: String = "",
    val classname: String = "",
    val introduce: String = "",
    val favoriteTime: Long = System.currentTimeMillis()
)

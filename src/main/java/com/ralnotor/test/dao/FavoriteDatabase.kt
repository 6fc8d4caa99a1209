/*
 * Holds one lazily built Room database for favorite games and categories and hands out its two
 * DAOs.
 */
package com.ralnotor.test.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [FavoriteGame::class, FavoriteCategory::class], version = 3, exportSchema = false)
abstract class FavoriteDatabase : RoomDatabase() {
    abstract fun gameDao(): FavoriteGameDao
    abstract fun categoryDao(): FavoriteCategoryDao
    
    companion object {
        private const val DATABASE_NAME = "favorite_database"
        
        private var instance: FavoriteDatabase? = null
        
        /**
         * Builds on the first call from the application context, so a passed Activity isn't
         * retained; later calls reuse the cached instance.
         */
        fun getInstance(context: Context): FavoriteDatabase {
            if (instance == null) {
                // On a version change with no migration, Room drops and recreates the tables,
                // discarding stored favorites.
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    FavoriteDatabase::class.java,
                    DATABASE_NAME
                )
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return instance!!
        }
    }
}

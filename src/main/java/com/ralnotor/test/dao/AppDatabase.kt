/*
 * Room database for the User entity at schema version 1, handing out its UserDao.
 */
package com.ralnotor.test.dao

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [User::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
}

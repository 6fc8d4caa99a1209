/*
 * Defines the Room database for download task rows at schema version 9 and hands out one shared
 * instance per process. The first call to getInstance builds the database under the companion's
 * lock and caches it, and later calls return the cached object. The builder drops and recreates
 * the tables when it opens a file whose schema version is from 1 through 9. The companion also
 * holds Migration objects describing, step by step, how the download_tasks table changed from
 * version 1 to 9.
 */
package com.ralnotor.test.dao

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// 数据库
@Database(entities = [DownloadTask::class], version = 9, exportSchema = false)
abstract class DownDatabase : RoomDatabase() {
    abstract fun downloadDao(): DownloadDao

    companion object {
        /**
         * Volatile makes the instance written inside the synchronized block visible to threads
         * that read INSTANCE without taking the lock.
         */
        @Volatile
        private var INSTANCE: DownDatabase? = null

        fun getInstance(context: Context): DownDatabase {
            // Returns the cached instance without locking when it exists; only a null INSTANCE
            // leads into the locked build.
            return INSTANCE ?: synchronized(this) {
                // Built from applicationContext, so the long-lived singleton holds no Activity;
                // every caller opens the same database file, named app_database.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    DownDatabase::class.java,
                    "app_database"
                )
                    .fallbackToDestructiveMigrationFrom(1,2,3,4,5,6,7,8,9)
                    .build()
                INSTANCE = instance
                instance
            }
        }


        /**
         * Existing rows get 0 downloaded bytes, -1 total bytes, a null etag and an empty
         * previousUrl.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 添加新列
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN downloadedBytes INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN totalBytes INTEGER NOT NULL DEFAULT -1")
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN etag TEXT")
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN previousUrl TEXT DEFAULT '' NOT NULL")
            }
        }

        // 添加 previousUrl 字段
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
               // SQLite only lets ALTER TABLE add a NOT NULL column when it has a non-null
               // default, so every existing row receives the empty string.
               database.execSQL("ALTER TABLE download_tasks ADD COLUMN previousUrl TEXT DEFAULT '' NOT NULL")
            }
        }

        // v3→v4: 添加 fileType 分类字段，默认 "PC"
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rows that existed before this step are all classified as "PC".
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN fileType TEXT DEFAULT 'PC' NOT NULL")
            }
        }

        // 添加 failureReason 字段
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN failureReason TEXT DEFAULT '' NOT NULL")
            }
        }

        // 添加fileKey字段
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN fileKey TEXT DEFAULT '' NOT NULL")
            }
        }

        // v6→v7: 添加分块下载字段
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Old rows end up with partCount 1 and zero in each of the four per-part byte
                // counters.
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN partCount INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN part1Bytes INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN part2Bytes INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN part3Bytes INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE download_tasks ADD COLUMN part4Bytes INTEGER NOT NULL DEFAULT 0")
            }
        }

        // v7→v8: 重建表，去掉分块下载和 fileKey 字段
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column list leaves out fileKey, partCount and the four part byte counters.
                // Rebuilding the table and copying the rows drops those columns without an ALTER
                // TABLE DROP COLUMN.
                database.execSQL("""
            CREATE TABLE IF NOT EXISTS download_tasks_new (
                id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                url TEXT NOT NULL,
                fileName TEXT NOT NULL,
                filePath TEXT NOT NULL,
                status TEXT NOT NULL,
                progress INTEGER NOT NULL,
                speed REAL NOT NULL,
                createdTime INTEGER NOT NULL,
                iconurl TEXT NOT NULL,
                parsedApkPath TEXT,
                parseProgress INTEGER NOT NULL,
                size TEXT NOT NULL,
                downloadedBytes INTEGER NOT NULL,
                totalBytes INTEGER NOT NULL,
                etag TEXT,
                previousUrl TEXT NOT NULL,
                fileType TEXT NOT NULL,
                failureReason TEXT NOT NULL
            )
        """.trimIndent())

                // Naming the columns on both sides keeps each value aligned with its column by
                // name. Copying id keeps every task's key, so references by id still point at the
                // same rows.
                database.execSQL("""
            INSERT INTO download_tasks_new
            (id, url, fileName, filePath, status, progress, speed, createdTime, iconurl,
             parsedApkPath, parseProgress, size, downloadedBytes, totalBytes, etag,
             previousUrl, fileType, failureReason)
            SELECT id, url, fileName, filePath, status, progress, speed, createdTime, iconurl,
                   parsedApkPath, parseProgress, size, downloadedBytes, totalBytes, etag,
                   previousUrl, fileType, failureReason
            FROM download_tasks
        """.trimIndent())

                // The old table must be dropped before the rename, because download_tasks_new
                // cannot take the name while that table still exists.
                database.execSQL("DROP TABLE download_tasks")
                database.execSQL("ALTER TABLE download_tasks_new RENAME TO download_tasks")
            }
        }

        // v8→v9: 无表结构变动
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            // There is nothing to execute: the step only raises the version number, and the schema
            // stays the same.
            override fun migrate(database: SupportSQLiteDatabase) {
            }
        }
    }
}

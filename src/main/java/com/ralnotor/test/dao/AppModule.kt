/*
 * Wires the download stack into Hilt's application-wide component. The database singleton yields
 * the DownloadDao, the DAO and application context build DownloadRepository, and that repository
 * plus DownloadWorkManager build DownloadManager. Each provider except the DAO's is annotated
 * @Singleton, so its result is created once and reused. The coroutine scope comes from the App
 * object instead of being built here.
 */
package com.ralnotor.test.dao

import android.content.Context
import com.ralnotor.test.App
import com.ralnotor.test.Network.download.DownloadManager
import com.ralnotor.test.Network.download.DownloadRepository
import com.ralnotor.test.Network.download.DownloadWorkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope

// 使用Hilt进行依赖注入
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): DownDatabase {
        return DownDatabase.getInstance(context)
    }

    /**
     * Not scoped, so each injection point asks the database for its DAO again.
     */
    @Provides
    fun provideDownloadDao(database: DownDatabase): DownloadDao {
        return database.downloadDao()
    }

    @Provides
    @Singleton
    fun provideDownloadRepository(
        dao: DownloadDao,
        @ApplicationContext context: Context
    ): DownloadRepository {
        return DownloadRepository(dao, context)
    }

    @Provides
    @Singleton
    fun provideAppScope(@ApplicationContext context: Context): CoroutineScope {
        // The cast requires the application context to be an App instance; any other Context
        // throws ClassCastException here.
        return (context as App).appScope
    }

    @Provides
    @Singleton
    fun provideDownloadWorkManager(
        @ApplicationContext context: Context
    ): DownloadWorkManager {
        return DownloadWorkManager(context)
    }

    @Provides
    @Singleton
    fun provideDownloadManager(
        @ApplicationContext context: Context,
        repository: DownloadRepository,
        workManager: DownloadWorkManager
    ): DownloadManager {
        return DownloadManager(context, repository, workManager)
    }
}

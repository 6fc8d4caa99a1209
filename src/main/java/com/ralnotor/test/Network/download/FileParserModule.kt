/*
 * Hilt module in the singleton component that builds a FileParser from the application context and
 * the DownloadRepository.
 */
package com.ralnotor.test.Network.download

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object FileParserModule {
    /**
     * With no scope annotation, each injection receives a new FileParser.
     */
    @Provides
    fun provideFileParser(
        @ApplicationContext context: Context,
        repository: DownloadRepository
    ): FileParser {
        return FileParser(context, repository)
    }
}

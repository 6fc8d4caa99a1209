/*
 * Fetches a DownModel for a URL through one shared, lazily built DownPageService.
 */
package com.ralnotor.test.Network.download

object DownloadNetwork {

    /**
     * Created on the first getUrl call, then reused.
     */
    private val downPageService by lazy {
        DownSevicerCreator.create(DownPageService::class.java)
    }

    suspend fun getUrl(url: String): DownModel {
        return downPageService.getUrl(url)
    }
}

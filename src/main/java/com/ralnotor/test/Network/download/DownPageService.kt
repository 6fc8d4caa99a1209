/*
 * Retrofit API that sends the url as a query parameter to json/parser.
 */
package com.ralnotor.test.Network.download

import retrofit2.http.GET
import retrofit2.http.Query

interface DownPageService {
    @GET("json/parser")
    suspend fun getUrl(@Query("url") url: String) :DownModel
}

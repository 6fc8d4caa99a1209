/*
 * Builds one Retrofit instance lazily, with Gson conversion, and creates service implementations
 * from it.
 */
package com.ralnotor.test.Network.download

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DownSevicerCreator {
    private const val BASE_URL = "https://lz.qaiu.top/"
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("ralnotor.parser.url", BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    fun <T> create(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }
}

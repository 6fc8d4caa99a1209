/*
 * Turns Retrofit service interfaces into working implementations that share one base URL and a
 * Gson converter.
 */
package com.ralnotor.test.Network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SevicerCreator {
    private const val BASE_URL = "https://api.service.example/"

    private fun create(): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("ralnotor.api.url", BASE_URL))
        .addConverterFactory(GsonConverterFactory.create(createGson()))
        .build()

    /**
     * Builds a fresh Retrofit instance on every call.
     */
    fun <T> create(service: Class<T>): T = create().create(service)

}

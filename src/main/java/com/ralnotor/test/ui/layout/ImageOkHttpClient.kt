/*
 * Supplies an OkHttp client. Each invoke builds a new client with one BrowserUserAgentInterceptor
 * added.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.tools.BrowserUserAgentInterceptor

import okhttp3.OkHttpClient

private object ImageOkHttpClient : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(BrowserUserAgentInterceptor())
            .build()
    }
}

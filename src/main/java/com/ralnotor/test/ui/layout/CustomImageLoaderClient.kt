/*
 * Each call builds a new OkHttp client whose requests pass through BrowserUserAgentInterceptor.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.tools.BrowserUserAgentInterceptor
import okhttp3.OkHttpClient

internal object CustomImageLoaderClient : () -> OkHttpClient {
    override fun invoke(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(BrowserUserAgentInterceptor())
        .build()
}

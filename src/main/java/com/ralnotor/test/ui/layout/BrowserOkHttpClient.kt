/*
 * Supplies an OkHttpClient whose calls pass through BrowserUserAgentInterceptor; each invoke
 * builds a new client.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.tools.BrowserUserAgentInterceptor
import okhttp3.OkHttpClient

object BrowserOkHttpClient : () -> OkHttpClient {
    override fun invoke(): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(BrowserUserAgentInterceptor())
            .build()
}

package com.ralnotor.test.tools

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends each request with a desktop browser's User-Agent, as image hosts may refuse OkHttp's own.
 */
class BrowserUserAgentInterceptor : Interceptor {
    /**
     * header() replaces any User-Agent the request already carries instead of adding a second one.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.124 Safari/537.36")
                .build()
        )
}

/*
 * Builds a lenient Gson that accepts JSON not strictly following the standard.
 */
package com.ralnotor.test.Network

import com.google.gson.Gson
import com.google.gson.GsonBuilder

 fun createGson(): Gson {
    return GsonBuilder()
        .setLenient() // 允许非标准JSON格式
        .create()
}

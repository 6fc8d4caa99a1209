/*
 * Holds an upload reply: numeric error code, message and URL.
 */
package com.ralnotor.test.Network.upload

data class UploadResponse(
    val err: Int,
    val msg: String,
    val url: String
)

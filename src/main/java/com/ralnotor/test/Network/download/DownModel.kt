/*
 * Parser response envelope, which Gson fills from the JSON reply.
 */
package com.ralnotor.test.Network.download

data class DownModel(
    val code: Int,
    val count: Int,
    val `data`: DownData,
    val msg: String,
    val success: Boolean,
    val timestamp: Long
)

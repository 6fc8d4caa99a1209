/*
 * Wraps SoftComZanData with the response status code and message.
 */
package com.ralnotor.test.Network

data class SoftComZanModel(
    val code: Int,
    val data: SoftComZanData,
    val msg: String
)

/*
 * Payload of a parser response: direct link, expiry times and share key.
 */
package com.ralnotor.test.Network.download

data class DownData (
    val cacheHit: Boolean,
    val directLink: String,
    val expiration: Long,
    val expires: String,
    val shareKey: String
)

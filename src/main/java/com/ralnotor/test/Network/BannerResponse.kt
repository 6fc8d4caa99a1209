/*
 * Pairs a code and message with a list of Data items, each one ad entry.
 */
package com.ralnotor.test.Network

data class BannerResponse(
    val code: Int,
    val msg: String,
    val data: List<Data>
)

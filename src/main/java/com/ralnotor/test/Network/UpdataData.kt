/*
 * Immutable record of seven values; force, net_check and silent are Int, the rest String.
 */
package com.ralnotor.test.Network

data class UpdataData(
    val appname: String,
    val force: Int,
    val net_check: Int,
    val note: String,
    val now_url: String,
    val silent: Int,
    val version: String
)

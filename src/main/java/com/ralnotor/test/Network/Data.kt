/*
 * Describes one ad entry: link, source and title strings, integer show and type values, an app id
 * and its own id.
 */
package com.ralnotor.test.Network

data class Data(
    val ads_link: String,
    val ads_show: Int,
    val ads_src: String,
    val ads_title: String,
    val ads_type: Int,
    val appid: Int,
    val id: Int
)

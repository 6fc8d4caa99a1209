/*
 * Holds one application's descriptive text fields and two integer counters, nested as
 * AppInfoModel's data.
 */
package com.ralnotor.test.Network

data class AppInfoData(
    val appicon: String,
    val appname: String,
    val author: String,
    val group: String,
    val introduction: String,
    val online: Int,
    val usernum: Int,
    val view: String
)

/*
 * Wraps a single AppInfoData payload with a numeric code and a message string.
 */
package com.ralnotor.test.Network

data class AppInfoModel(
    val code: Int,
    val data: AppInfoData,
    val msg: String
)

/*
 * Wraps exactly one UpdataData with an Int code and a msg string.
 */
package com.ralnotor.test.Network

data class UpdataModel(
    val code: Int,
    val data: UpdataData,
    val msg: String
)

/*
 * Holds just a code and msg; data-class equality compares both fields.
 */
package com.ralnotor.test.Network

data class UpdataUserModel(
    val code: Int,
    val msg: String
)

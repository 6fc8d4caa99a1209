/*
 * Same code-and-msg shape as UpdataUserModel, but a distinct type, so instances of the two never
 * compare equal.
 */
package com.ralnotor.test.Network

data class UpdatapasswordModel(
    val code: Int,
    val msg: String
)

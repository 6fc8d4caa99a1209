/*
 * Another code-and-msg pair; every property is non-null and read-only.
 */
package com.ralnotor.test.Network

data class UpdateApkModel(
    val code: Int,
    val msg: String
)

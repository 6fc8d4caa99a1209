/*
 * Pairs exactly one UploadData with an Int code and a msg string.
 */
package com.ralnotor.test.Network

data class UploadModel(
    val code: Int,
    val data: UploadData,
    val msg: String
)

/*
 * Request body giving file name, type, size and chunk count before uploading.
 */
package com.ralnotor.test.Network.upload

data class InitMultipartRequest(
    val fileName: String,
    val fileType: String,
    val fileSize: Long,
    val totalChunks: Long
)

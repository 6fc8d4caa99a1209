/*
 * Status code and message, plus the uploadId and per-chunk presigned URL list.
 */
package com.ralnotor.test.Network.upload

data class InitMultipartResponse(val code: Int, val data: InitMultipartData, val msg: String)

/*
 * Status code and message returned after completing a multipart upload.
 */
package com.ralnotor.test.Network.upload

data class CompleteMultipartResponse(val code: Int, val msg: String)

/*
 * Status code and message, plus DownloadData carrying the download URL.
 */
package com.ralnotor.test.Network.upload

data class DownloadUrlResponse(val code: Int, val data: DownloadData, val msg: String)

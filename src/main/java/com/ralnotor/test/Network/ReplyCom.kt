/*
 * Response wrapper whose data field holds a single ReplyComData value rather than a list.
 */
package com.ralnotor.test.Network

data class ReplyCom(
    val code: Int,
    val data: ReplyComData,
    val msg: String
)

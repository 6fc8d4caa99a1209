/*
 * Holds one page of reply comments together with the total count reported alongside them.
 */
package com.ralnotor.test.Network

data class ReplyComData(
    val comments: List<ReplyComment>,
    val total: Int
)

/*
 * Carries one reply comment: author fields, content and comdate, titles, the reply_to target with
 * its nickname, and zan state.
 */
package com.ralnotor.test.Network

data class ReplyComment(
    val comdate: String,
    val content: String,
    val has_rated: Boolean,
    val id: Int,
    val is_zaned: Boolean,
    val nickname: String,
    val reply_to: Int,
    val title: List<Title>,
    val username: String,
    val usertx: String,
    val zan_count: Int,
    val replyto_nickname: String
)

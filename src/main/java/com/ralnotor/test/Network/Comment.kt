/*
 * Describes one comment: its text, date, author name fields, like and reply counts, two boolean
 * flags and a list of Title values.
 */
package com.ralnotor.test.Network

data class Comment(
    val comdate: String,
    val content: String,
    val has_rated: Boolean,
    val id: Int,
    val is_zaned: Boolean,
    val nickname: String,
    val replynum: Int,
    val title: List<Title>,
    val username: String,
    val usertx: String,
    val zan_count: Int
)

/*
 * Immutable record for one reply: author and content strings, an id, a count and two Boolean
 * flags.
 */
package com.ralnotor.test.Network

data class Reply(
    val comdate: String,
    val content: String,
    val has_rated: Boolean,
    val id: Int,
    val is_zaned: Boolean,
    val nickname: String,
    val username: String,
    val usertx: String,
    val zan_count: Int
)

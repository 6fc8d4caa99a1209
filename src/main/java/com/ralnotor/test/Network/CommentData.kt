/*
 * Holds a list of Comment entries and a separate total that nothing ties to the list's size.
 */
package com.ralnotor.test.Network

data class CommentData(
    val comments: List<Comment>,
    val total: Int
)

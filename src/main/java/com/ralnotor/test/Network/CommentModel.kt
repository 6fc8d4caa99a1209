/*
 * Wraps a CommentData payload with the same code and msg fields the other response models use.
 */
package com.ralnotor.test.Network

data class CommentModel(
    val code: Int,
    val data: CommentData,
    val msg: String
)

/*
 * Response wrapper pairing an integer code and string msg with a list of Paging entries.
 */
package com.ralnotor.test.Network

data class PagingModel(
    val code: Int,
    val data: List<Paging>,
    val msg: String
)

/*
 * Immutable value record for one entry: four string fields and an integer id.
 */
package com.ralnotor.test.Network

data class Paging(
    val classdetail: String,
    val classicon: String,
    val classname: String,
    val classtime: String,
    val id: Int
)

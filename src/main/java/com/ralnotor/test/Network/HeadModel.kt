/*
 * Holds the status code and message returned by the avatar upload call.
 */
package com.ralnotor.test.Network

data class HeadModel(
    val code:Int,
    val msg:String
)

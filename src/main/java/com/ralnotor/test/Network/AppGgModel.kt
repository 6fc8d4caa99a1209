/*
 * Pairs a status code and message with a single nested AppGgData object rather than a list.
 */
package com.ralnotor.test.Network

data class AppGgModel(
    val code:Int,
    val data:AppGgData,
    val msg:String
)

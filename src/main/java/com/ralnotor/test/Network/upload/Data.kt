/*
 * Pairs the imgFile and url strings in one immutable value with generated equality.
 */
package com.ralnotor.test.Network.upload

data class Data(
    val imgFile:String,
    val url:String
)

/*
 * Holds only an integer code and a msg string, with no data payload.
 */
package com.ralnotor.test.Network

data class UserSignModel(val code: Int, val msg: String)

/*
 * Wraps one UserData instance together with an integer code and a msg string.
 */
package com.ralnotor.test.Network

data class UserModel(val code: Int, val data: UserData, val msg: String)

/*
 * Status reply of a code and message; both fields have defaults, so it can be built without
 * arguments.
 */
package com.ralnotor.test.Network

data class RegisterModel(
    val code: Int = 0,
    val msg: String = ""
)

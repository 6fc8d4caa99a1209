/*
 * Holds the name, usertoken and userip strings from a login response.
 */
package com.ralnotor.test.Network

data class LoginData(
    val userip:String,
    val username:String,
    val usertoken:String
)

/*
 * Every field has a default, so a no-argument LoginModel() is valid.
 */
package com.ralnotor.test.Network

data class LoginModel(
    val code: Int = 0,
    val data: LoginData = LoginData("","","") ,
    val msg: String = ""
) {}

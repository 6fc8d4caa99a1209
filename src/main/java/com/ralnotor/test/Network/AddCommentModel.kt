/*
 * Carries a status code and message, and data class equality compares both fields.
 */
package com.ralnotor.test.Network

data class AddCommentModel (
    val code:Int,//状态码
    val msg:String//提示内容

)

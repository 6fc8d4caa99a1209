package com.ralnotor.test.Network

/**
 * Reply to a star request, holding just a status code and a message.
 */
data class AddStarModel(
    val code:Int,//状态码
    val msg:String//提示内容

)

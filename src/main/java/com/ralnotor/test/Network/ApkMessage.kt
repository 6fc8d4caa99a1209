package com.ralnotor.test.Network

/**
 * 解析类
 */
data class ApkMessage (
    val code:Int,//状态码
    val data:ApkData,//数据对象
    val msg:String//提示内容
)

package com.ralnotor.test.Network

/**
 * Items in data are typed Any, so callers must cast each element themselves.
 */
data class AppDownloadModel(
    val code:Int,//状态码
    val data:List<Any>,//数据列表
    val msg:String//提示内容
)

package com.ralnotor.test.Network

/**
 * Non-null strings, so every field must be present when this is built.
 */
data class AppGgData(
    val appname:String,//软件名称
    val content:String,//内容
    val title:String//标题
)

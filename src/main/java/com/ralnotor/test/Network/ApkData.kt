package com.ralnotor.test.Network

/**
 * 数据类
 */
data class ApkData(
    val apkdownnum:Int,//下载次数
    val apkdownurl:String,//下载地址
    val apkicon:String,//软件图标
    val apkname:String,//软件名称
    val apkscreen:List<String>,//软件截图
    val apkupdate:String,//更新时间
    val apkusenickname:String,//用户昵称
    val apkusername:String,//用户名
    val apkusertx:String,//用户头像
    val avg_rating:Double,//平均评分
    val classname:String,//归类
    val introduce:String,//软件介绍
    val rating_count:Int//评分人数
)

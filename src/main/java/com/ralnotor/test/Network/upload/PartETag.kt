package com.ralnotor.test.Network.upload

// 数据类
data class PartETag(val partNumber: Int, val eTag: String)

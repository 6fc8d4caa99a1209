package com.ralnotor.test.Network.upload

// 初始化响应数据模型
data class InitMultipartData(val uploadId: String, val chunkPresignedUrls: List<String>)

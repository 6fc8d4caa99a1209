package com.ralnotor.test.Network.upload

// 合并请求模型
data class CompleteMultipartRequest(
    val fileName: String,
    val uploadId: String,
    val totalChunks: Long,
    val parts: List<PartETag>
)

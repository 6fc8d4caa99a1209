package com.ralnotor.test.Network.upload

// 获取下载相关URL的响应数据模型
data class DownloadData(
    val download_url: String,
    val file_name: String,
    val expires_in: Int // 过期时间
)

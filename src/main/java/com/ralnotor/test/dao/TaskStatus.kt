package com.ralnotor.test.dao

//任务状态
 enum class TaskStatus {
    /**
     * Download stages come first, then parse stages ending in install-ready or parse failure.
     */
    DOWNLOADING,    // 下载中
    PAUSED,         // 已暂停
    FAILED,         // 下载失败
    PENDING_PARSE,  // 等待解析
    PARSING,        // 解析中
    READY_INSTALL,  // 就绪待安装
    PARSE_FAILED    // 解析失败
}

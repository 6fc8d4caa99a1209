/*
 * Remembers ids already reported, so each id raises a failure notice at most once and a
 * parse-failure notice at most once, tracked separately; add returns false for duplicates.
 */
package com.ralnotor.test

object ErrorNotifyRegistry {
    // 记录已“失败/解析失败”提示过的 id
    private val failedIds = mutableSetOf<Long>()
    private val parseFailedIds = mutableSetOf<Long>()

    // 失败只提示一次
    fun shouldNotifyFailed(id: Long): Boolean = failedIds.add(id)

    // 解析失败只提示一次
    fun shouldNotifyParseFailed(id: Long): Boolean = parseFailedIds.add(id)
}

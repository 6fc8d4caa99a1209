/*
 * Holds the current comment sort type as a StateFlow starting at "1". switchSortType changes it
 * only to "1" or "2", and every collector receives each new value.
 */
package com.ralnotor.test

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object CommentSortManager {
    // 使用MutableStateFlow存储当前排序类型（默认"1"）
    private val _sortTypeFlow = MutableStateFlow("1")
    val sortTypeFlow: StateFlow<String> = _sortTypeFlow.asStateFlow() // 仅支持collect

    /**
     * 切换排序类型（仅接受"1"或"2"）
     * 切换时自动通知所有collect的地方刷新数据
     */
    fun switchSortType(type: String) {
        // Other strings are dropped silently. Setting the current value again emits nothing,
        // because StateFlow skips equal values.
        if (listOf("1", "2").contains(type)) {
            _sortTypeFlow.value = type // 触发所有collect的地方更新
        }
    }
}

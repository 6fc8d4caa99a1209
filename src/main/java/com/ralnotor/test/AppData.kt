/*
 * Keeps a counter as Compose state, loaded from SpUtil once at startup and written back on every
 * updateCount.
 */
package com.ralnotor.test

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object AppData {
    var count by mutableStateOf(0)

    fun initData() {
        count = SpUtil.getInt(SpUtil.KEY_COUNT)  // 从SP初始化
        countChangedListener()
    }

    private fun countChangedListener() {
        count
    }

    fun updateCount(newValue: Int) {
        // Memory is set first and storage second, so both hold the same value afterwards.
        count = newValue
        SpUtil.putInt(SpUtil.KEY_COUNT, newValue)  // 同步到SP
    }
}

/*
 * Replaces randomNew with up to 15 randomly ordered entries from AppDetail.NewMessage. When
 * NewMessage is empty, it sets an empty list instead.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import com.ralnotor.test.AppDetail
import com.ralnotor.test.Network.ProjectData

/**
 * 刷新“最新游戏”随机列表
 */
internal fun refreshRandomNew(randomNew: MutableState<List<ProjectData>>) {
    randomNew.value = if (AppDetail.NewMessage.value.isNotEmpty()) {
        // shuffled returns a new list, so NewMessage itself keeps its order. If fewer than 15
        // entries exist, take returns all of them.
        AppDetail.NewMessage.value.shuffled().take(15)
    } else {
        emptyList()
    }
}

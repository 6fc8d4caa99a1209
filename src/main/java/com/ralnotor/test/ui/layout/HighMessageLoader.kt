package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import com.ralnotor.test.AppDetail
import com.ralnotor.test.Network.ProjectData

internal class HighMessageLoader(
    private val randomHigh: MutableState<List<ProjectData>>,
) {
    /**
     * Copies AppDetail.HighMessage into randomHigh; an empty source leaves randomHigh empty.
     */
    fun load() {
        val highMessage = AppDetail.HighMessage.value
        randomHigh.value = if (highMessage.isNotEmpty()) highMessage else emptyList()
    }
}

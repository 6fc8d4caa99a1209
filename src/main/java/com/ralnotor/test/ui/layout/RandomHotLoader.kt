/*
 * Replaces the given Compose state with a random sample of the shared hot-project list.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import com.ralnotor.test.AppDetail
import com.ralnotor.test.Network.ProjectData

class RandomHotLoader(
    private val randomHot: MutableState<List<ProjectData>>
) {
    // Picks up to 15 random entries from the hot list
    fun load() {
        randomHot.value =
            if (AppDetail.HotMessage.value.isNotEmpty()) {
                // shuffled works on a copy, so HotMessage keeps its order; with fewer than 15
                // entries, all of them are kept.
                AppDetail.HotMessage.value.shuffled().take(15)
            } else {
                emptyList()
            }
    }
}

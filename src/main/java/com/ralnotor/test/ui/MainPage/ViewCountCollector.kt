/*
 * Turns each app info emission into a display string of a fixed label followed by the view count;
 * null emissions are skipped, leaving the last text unchanged.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState
import com.ralnotor.test.Network.AppInfoModel
import kotlinx.coroutines.flow.FlowCollector

internal class ViewCountCollector(
    private val viewState: MutableState<String>
) : FlowCollector<AppInfoModel?> {

    override suspend fun emit(value: AppInfoModel?) {
        if (value != null) {
            viewState.value = "全网浏览量:${value.data.view}"
        }
    }
}

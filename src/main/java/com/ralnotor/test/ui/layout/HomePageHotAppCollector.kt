/*
 * Puts the data of each non-null HotAppModel emitted into AppDetail.HotMessage, and ignores nulls
 * so the last stored data remains.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.AppDetail
import com.ralnotor.test.Network.HotAppModel
import kotlinx.coroutines.flow.FlowCollector

internal object HomePageHotAppCollector : FlowCollector<HotAppModel?> {
    override suspend fun emit(value: HotAppModel?) {
        if (value != null) {
            AppDetail.HotMessage.value = value.data
        }
    }
}

/*
 * Puts the data of each non-null NewAppModel emitted into AppDetail.NewMessage, and a null leaves
 * the previous data in place.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.AppDetail
import com.ralnotor.test.Network.NewAppModel
import kotlinx.coroutines.flow.FlowCollector

internal object HomePageNewAppCollector : FlowCollector<NewAppModel?> {
    override suspend fun emit(value: NewAppModel?) {
        if (value != null) {
            AppDetail.NewMessage.value = value.data
        }
    }
}

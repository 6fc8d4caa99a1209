/*
 * Stores the content and title of each non-null emitted model in shared AppDetail fields.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.AppDetail
import com.ralnotor.test.Network.AppGgModel
import kotlinx.coroutines.flow.FlowCollector

internal object HomePageAppGgCollector : FlowCollector<AppGgModel?> {
    override suspend fun emit(value: AppGgModel?) {
        // A null emission is skipped, so the previously stored message and title stay.
        if (value != null) {
            AppDetail.AppGgMessage = value.data.content
            AppDetail.AppGgTitle = value.data.title
        }
    }
}

/*
 * Stateless collector that passes each received UpdateApkModel's msg to tip and ignores all other
 * fields.
 */
package com.ralnotor.test.ui.layout

import com.ralnotor.test.Network.UpdateApkModel
import com.ralnotor.test.tip
import kotlinx.coroutines.flow.FlowCollector

internal object UpdateInfoCollector : FlowCollector<UpdateApkModel> {
    override suspend fun emit(value: UpdateApkModel) {
        tip(value.msg)
    }
}

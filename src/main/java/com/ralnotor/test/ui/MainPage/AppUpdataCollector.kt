/*
 * Flow collector that turns update-check emissions into UI state: any version other than 2.4.2
 * raises the update prompt flag.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState

import com.ralnotor.test.Network.UpdataModel

import kotlinx.coroutines.flow.FlowCollector

internal class AppUpdataCollector(
    private val isshowupdata: MutableState<Boolean>,
    private val updatamsg: MutableState<UpdataModel>,
) : FlowCollector<UpdataModel?> {

    override suspend fun emit(value: UpdataModel?) {
        // A null model or missing version becomes 0.0, so the prompt still shows but updatamsg
        // keeps its previous value.
        val version = value?.data?.version ?: "0.0"
        if (!"2.4.2".equals(version)) {
            isshowupdata.value = true
            if (value != null) {
                updatamsg.value = value
            }
        }
    }
}

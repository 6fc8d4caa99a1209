/*
 * Writes each received error string into one Compose state, then sets the other state to true so
 * the error is marked for display.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class HomePageGgErrorCollector(
    private val ggErrorMsg: MutableState<String>,
    private val showGgError: MutableState<Boolean>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        ggErrorMsg.value = value
        showGgError.value = true
    }
}

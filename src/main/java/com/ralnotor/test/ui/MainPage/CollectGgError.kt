/*
 * Collects error messages from the view model, storing each one and then raising the flag that
 * shows it.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState
import com.ralnotor.test.ViewModel.AppGgViewModel

suspend fun collectGgError(
    appGgViewModel: AppGgViewModel,
    ggErrorMsgState: MutableState<String>,
    showGgErrorState: MutableState<Boolean>
) {
    appGgViewModel.getError().collect { message ->
        ggErrorMsgState.value = message
        // This is set after the message so the shown text is already current.
        showGgErrorState.value = true
    }
}

/*
 * Shows each UserSignModel's msg through tip; a null emission throws NullPointerException.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.Network.UserSignModel
import com.ralnotor.test.tip

import kotlinx.coroutines.flow.FlowCollector

internal object UserSignCollector : FlowCollector<UserSignModel?> {
    override suspend fun emit(value: UserSignModel?) {
        tip(value!!.msg)
    }
}

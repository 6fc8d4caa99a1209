/*
 * Suspends while the AppUpdata flow emits, passing each value to an AppUpdataCollector that sets
 * the update-prompt flag and message.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState

import com.ralnotor.test.Network.UpdataModel
import com.ralnotor.test.ViewModel.AppUpdata

suspend fun collectAppUpdata(updata: AppUpdata, isshowupdata: MutableState<Boolean>, updatamsg: MutableState<UpdataModel>) {

    updata.AppUpdata.collect(
        AppUpdataCollector(isshowupdata, updatamsg)
    )

}

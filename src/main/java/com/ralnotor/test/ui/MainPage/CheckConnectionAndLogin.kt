/*
 * Checks network connectivity and records it in the shared offline flag. Only when the device is
 * online does it ask each of the five view models to log in.
 */
package com.ralnotor.test.ui.MainPage

import android.content.Context
import androidx.compose.runtime.MutableState
import com.ralnotor.test.ViewModel.AppGgViewModel
import com.ralnotor.test.ViewModel.AppInfoViewModel
import com.ralnotor.test.ViewModel.HighAppViewModel
import com.ralnotor.test.ViewModel.HotAppViewModel
import com.ralnotor.test.ViewModel.NewAppViewModel
import com.zj.play.logic.utils.NetworkUtils

fun checkConnectionAndLogin(
    context: Context,
    appInfoViewModel: AppInfoViewModel,
    newAppViewModel: NewAppViewModel,
    appGgViewModel: AppGgViewModel,
    hotAppViewModel: HotAppViewModel,
    highAppViewModel: HighAppViewModel,
    isOfflineState: MutableState<Boolean>
) {
    val isConnected = NetworkUtils.isConnected(context)
    isOfflineState.value = !isConnected

    // This reads back the flag set just above, so when isConnected is false none of the five Login
    // calls runs.
    if (!isOfflineState.value) {
        appInfoViewModel.Login()
        newAppViewModel.Login()
        appGgViewModel.Login()
        hotAppViewModel.Login()
        highAppViewModel.Login()
    }
}

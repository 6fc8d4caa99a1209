/*
 * Routes each HeadModel from the UpdataUser updata2 flow to a HeadUpdateCollector.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState

import com.ralnotor.test.ViewModel.MineViewModel
import com.ralnotor.test.ViewModel.UpdataUser

internal suspend fun collectHeadUpdate(
    user: UpdataUser,
    model: MineViewModel,
    username: MutableState<String>,
    usertoken: MutableState<String>,
) {
    // Suspends the caller while collecting; the collector reads username and token again at each
    // emission.
    user.updata2.collect(
        HeadUpdateCollector(model, username, usertoken)
    )
}

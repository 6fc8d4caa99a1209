package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState

import com.ralnotor.test.ViewModel.MineViewModel
import com.ralnotor.test.dao.UserViewModel

/**
 * Suspends for as long as userFlow keeps emitting; each value goes to a MainContainerPageUserCollector that
 * writes username and usertoken.
 */
suspend fun collectUserFlow(userViewModel: UserViewModel, mineViewModel: MineViewModel, username: MutableState<String>, usertoken: MutableState<String>) {
    userViewModel
        .userFlow
        .collect(MainContainerPageUserCollector(mineViewModel, username, usertoken))
}

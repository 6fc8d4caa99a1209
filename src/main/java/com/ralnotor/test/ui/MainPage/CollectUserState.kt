package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.ViewModel.MineViewModel

/**
 * Suspends while userState emits, updating All.isAdmin on each value.
 */
suspend fun collectUserState(mineViewModel: MineViewModel) {
    mineViewModel
        .userState
        .collect(UserStateCollector)
}

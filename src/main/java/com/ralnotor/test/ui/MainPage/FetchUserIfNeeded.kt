/*
 * Passes UserMessage's current username and token to MineViewModel.FetchIfNeeded, which decides
 * whether to fetch.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.UserMessage
import com.ralnotor.test.ViewModel.MineViewModel

fun fetchUserIfNeeded(mineViewModel: MineViewModel) {
    mineViewModel.FetchIfNeeded(UserMessage.username, UserMessage.usertoken)
}

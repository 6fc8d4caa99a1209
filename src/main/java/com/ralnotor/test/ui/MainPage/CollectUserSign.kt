/*
 * Suspends while UserSign emits, showing each value's msg through UserSignCollector.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.ViewModel.UserSignViewModel

suspend fun collectUserSign(usersign: UserSignViewModel) {
    usersign
        .UserSign
        .collect(UserSignCollector)
}

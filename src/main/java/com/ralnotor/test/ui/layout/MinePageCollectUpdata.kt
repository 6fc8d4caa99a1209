package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import com.ralnotor.test.ViewModel.MineViewModel
import com.ralnotor.test.ViewModel.UpdataUser
import com.ralnotor.test.tip

suspend fun collectUpdata(
    updataUser: UpdataUser,
    user: MineViewModel,
    username: MutableState<String>,
    usertoken: MutableState<String>
) {
    // Every emission shows its message, including repeats with the same text, then reloads the
    // profile, so the reload always follows the update.
    updataUser.updata.collect { model ->
        tip(model.msg)
        user.Login(username.value, usertoken.value)
    }
}

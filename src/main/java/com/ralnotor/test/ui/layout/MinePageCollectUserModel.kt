/*
 * Mirrors each non-null profile from MineViewModel.userState into Compose string states, turning
 * numeric exp and money into text, and sets the shared admin flag.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import com.ralnotor.test.ViewModel.MineViewModel
import com.ralnotor.test.ui.MainPage.All

suspend fun collectUserModel(
    model: MineViewModel,
    nickname: MutableState<String>,
    signature: MutableState<String>,
    exp: MutableState<String>,
    image: MutableState<String>,
    qq: MutableState<String>,
    useremail: MutableState<String>,
    money: MutableState<String>,
    detail: MutableState<String>, viptime: MutableState<String>
) {
    model.userState.collect { userModel ->
        if (userModel != null) {
            nickname.value = userModel.data.nickname
            signature.value = userModel.data.signature
            // detail is filled from the signature too, so both start with the same text.
            detail.value = userModel.data.signature
            exp.value = userModel.data.exp.toString()
            image.value = userModel.data.usertx

            qq.value = userModel.data.qq
            useremail.value = userModel.data.useremail
            money.value = userModel.data.money.toString()
            viptime.value = userModel.data.viptime
            // Only the exact string "1" grants admin; any other value clears an earlier true.
            All.isAdmin = userModel.data.softadmin == "1"
        }
    }
}

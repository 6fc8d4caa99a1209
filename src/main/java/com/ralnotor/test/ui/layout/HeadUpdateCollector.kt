/*
 * Reacts to each head update result by showing its message, then logging in again with the current
 * username and token.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState

import com.ralnotor.test.tip
import com.ralnotor.test.Network.HeadModel
import com.ralnotor.test.ViewModel.MineViewModel

import kotlinx.coroutines.flow.FlowCollector

//头像更新后提示结果，并重新登录刷新用户信息
internal class HeadUpdateCollector(
    private val model: MineViewModel,
    private val username: MutableState<String>,
    private val usertoken: MutableState<String>,
) : FlowCollector<HeadModel> {
    override suspend fun emit(value: HeadModel) {
        tip(value.msg)
        // The states are read at emission time, so their latest values are sent.
        model.Login(username.value,usertoken.value)
    }
}

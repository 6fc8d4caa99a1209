/*
 * Lays out the personal info dialog body as a full-size, centred Column holding a LazyColumn with
 * one item, the MinePageItem card, which gets every held state and view model.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.ralnotor.test.ViewModel.MineViewModel
import com.ralnotor.test.ViewModel.UpdataUser

/**
 * Holds the view models and the shared MutableState objects, and passes the same instances on to
 * MinePageItem, so changes made through them are seen by whoever created them.
 */
internal class MinePageInfoDialogContent(
    private val user: UpdataUser,
    private val model: MineViewModel,
    private val nickName: MutableState<String>,
    private val nickNameError: MutableState<String>,
    private val email: MutableState<String>,
    private val emailError: MutableState<String>,
    private val qqNumber: MutableState<String>,
    private val qqError: MutableState<String>,
    private val openInfoDialog: MutableState<Boolean>,
    private val username: MutableState<String>,
    private val usertoken: MutableState<String>,
    private val detail: MutableState<String>,
) {
    /**
     * Declared as a ColumnScope extension operator, so it can only be called as this() inside a
     * column scope; the body does not use the receiver itself.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
            ) {
            LazyColumn(
                modifier = Modifier,
                verticalArrangement = Arrangement.Center,
            ) {
                item{//修改个人信息卡片
                    // Arguments are positional, so their order must match the MinePageItem
                    // parameter list; swapping two same-typed states would compile but mix up the
                    // fields.
                    MinePageItem(
                        nickName,
                        nickNameError,
                        email,
                        emailError,
                        qqNumber,
                        qqError,
                        user,
                        model,
                        openInfoDialog,
                        username,
                        usertoken,
                        detail
                    )
                }
            }

        }
    }
}

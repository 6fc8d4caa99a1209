/*
 * Handles each finished upload by closing the wait dialog, then handing the emitted String with
 * the current username and token to UpdataUser Headload.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState

import com.kongzue.dialogx.dialogs.WaitDialog
import com.ralnotor.test.ViewModel.UpdataUser

import kotlinx.coroutines.flow.FlowCollector

//上传完成后关闭等待框，并用上传结果更新头像
internal class HeadUploadCollector(
    private val updateHeadViewmodel: UpdataUser,
    private val username: MutableState<String>,
    private val usertoken: MutableState<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Dismissing first means a failure in Headload leaves no wait dialog open.
        WaitDialog.dismiss()
        updateHeadViewmodel.Headload(
            username.value,
            usertoken.value,
            value
        )
    }
}

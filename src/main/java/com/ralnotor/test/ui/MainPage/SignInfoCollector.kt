/*
 * Turns each RegisterModel from the flow into user feedback by showing its msg twice, once as a
 * success tip dialog and once as a pop notification.
 */
package com.ralnotor.test.ui.MainPage

import com.kongzue.dialogx.dialogs.PopNotification
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.ralnotor.test.Network.RegisterModel
import kotlinx.coroutines.flow.FlowCollector

internal object SignInfoCollector : FlowCollector<RegisterModel> {
    override suspend fun emit(value: RegisterModel) {
        TipDialog.show(value.msg, WaitDialog.TYPE.SUCCESS)
        PopNotification.show(value.msg)
    }
}

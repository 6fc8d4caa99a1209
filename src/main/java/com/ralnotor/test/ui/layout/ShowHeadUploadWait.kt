/*
 * Shows a wait dialog asking the user to wait for the upload to succeed.
 */
package com.ralnotor.test.ui.layout

import com.kongzue.dialogx.dialogs.WaitDialog

internal fun showHeadUploadWait(): WaitDialog = WaitDialog.show("请等待上传成功")

package com.ralnotor.test.ui.layout

import com.ralnotor.test.Network.UploadModel
import com.ralnotor.test.tip
import kotlinx.coroutines.flow.FlowCollector

/** Displays each upload result message from the ViewModel flow. */
internal val UploadInfoCollector = FlowCollector<UploadModel> { uploadModel ->
    tip(uploadModel.msg)
}

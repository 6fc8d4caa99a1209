package com.ralnotor.test.ui.layout

import com.ralnotor.test.ViewModel.UpdataUser
import com.ralnotor.test.tip

suspend fun collectUpdata(updataUser: UpdataUser) {
    // Every emission shows its message, including repeats with the same text.
    updataUser.updata.collect { model ->
        tip(model.msg)
    }
}

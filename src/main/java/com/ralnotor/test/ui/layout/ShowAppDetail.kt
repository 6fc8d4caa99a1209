package com.ralnotor.test.ui.layout

import com.ralnotor.test.AppDetail

/**
 * Only sets the shared AppDetail.isShow flag; it never sets it back to false.
 */
internal suspend fun showAppDetail() {
    AppDetail.isShow = true
}

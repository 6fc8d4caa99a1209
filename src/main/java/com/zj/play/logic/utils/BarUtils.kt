/*
 * Activity extensions that style the status bar through window flags and decor view bits: one
 * makes the bar transparent over content laid out beneath it, the other picks flags by UI mode.
 */
package com.zj.play.logic.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowManager

fun Activity.transparentStatusBar() {
    transparentStatusBar(window)
}

private fun transparentStatusBar(window: Window) {
    // statusBarColor only applies when the window draws bar backgrounds and is not translucent.
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    var systemUiVisibility = window.decorView.systemUiVisibility
    systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    window.decorView.systemUiVisibility = systemUiVisibility
    window.statusBarColor = Color.TRANSPARENT
}

fun Activity.setAndroidNativeLightStatusBar() {
    val decorView = window.decorView
    // 33 = UI_MODE_NIGHT_YES | UI_MODE_TYPE_NORMAL
    if (resources.configuration.uiMode == 33) {
        // Reached only for that exact value; any other uiMode, even night with another UI type,
        // falls to the light-bar assignment below.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        return
    }
    decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
}

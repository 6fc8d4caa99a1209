/*
 * Shows a text button that opens the device's wireless settings through NetworkUtils with the
 * caller's Context, and keeps its label as a separate shared lambda.
 */
package com.ralnotor.test.ui.layout

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.zj.play.logic.utils.NetworkUtils

@Composable
internal fun NetworkSettingsButton(context: Context) {
    TextButton(
        onClick = {
            NetworkUtils.openWirelessSettings(context)
        },
        content = homePageButtonLabel
    )
}

/**
 * The lambda is typed as a RowScope extension because it must match TextButton's content slot.
 */
internal val homePageButtonLabel: @Composable RowScope.() -> Unit = {
    Text("网络设置")
}

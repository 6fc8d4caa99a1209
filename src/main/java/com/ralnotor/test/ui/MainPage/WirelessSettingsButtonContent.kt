/*
 * Wraps caller-supplied row content in a text button whose tap calls
 * NetworkUtils.openWirelessSettings with the stored context; the instance is invoked like a
 * composable function.
 */
package com.ralnotor.test.ui.MainPage

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.zj.play.logic.utils.NetworkUtils

internal class WirelessSettingsButtonContent(
    private val context: Context,
    private val content: @Composable RowScope.() -> Unit
) {

    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { NetworkUtils.openWirelessSettings(context) },
            content = content
        )
    }
}

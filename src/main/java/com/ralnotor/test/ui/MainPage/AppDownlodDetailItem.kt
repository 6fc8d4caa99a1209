/*
 * Lazy-list item that hands the current apk and user messages, plus the NavController, to
 * DetailContent.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.ralnotor.test.Network.ApkMessage
import com.ralnotor.test.Network.OtherUserModel

class AppDownlodDetailItem(
    private val navController: NavController,
    private val apkmessage: MutableState<ApkMessage>,
    private val usermessage: MutableState<OtherUserModel>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading value here ties this composition to both states, so replacing either message
        // recomposes the detail.
        DetailContent(apkmessage.value, usermessage.value, navController)
    }
}

/*
 * Shows the login button's caption from two shared states: a fixed login caption while
 * isLoginEnabled is true, otherwise a wait message with countdownTime's remaining seconds.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * 登录按钮文本组件
 */
class LoginButtonText(
    private val isLoginEnabled: MutableState<Boolean>,
    private val countdownTime: MutableState<Int>
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading both values here recomposes the caption whenever either state changes; for
        // example, countdownTime 30 with login disabled shows the wait text ending in 30s.
        Text(
            if (isLoginEnabled.value) {
                "登陆萌宅"
            } else {
                "请等待 ${countdownTime.value}s"
            }
        )
    }
}

/*
 * Keeps the username and token as Compose state. persist writes them to SpUtil under fixed keys,
 * and restore reads them back, giving empty strings for missing keys, so SpUtil.init must run
 * first.
 */
package com.ralnotor.test

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object UserMessage {
    var username by mutableStateOf("")
    var usertoken by mutableStateOf("")


    fun restore() {
        username   = SpUtil.getString("user_username")
        usertoken  = SpUtil.getString("user_token")

    }

    fun persist() {
        SpUtil.putString("user_username", username)
        SpUtil.putString("user_token", usertoken)
    }
}

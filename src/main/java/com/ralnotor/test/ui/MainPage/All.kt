/*
 * Holds app-wide Compose state, and composables that read isAdmin recompose when it changes.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object All {

    //管理员模式
     var isAdmin by mutableStateOf(false)

}

package com.ralnotor.test

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Compose snapshot state; both values start empty until assigned.
 */
object appSrc {
    var appIcon by mutableStateOf("")
    var appName by mutableStateOf("")

}

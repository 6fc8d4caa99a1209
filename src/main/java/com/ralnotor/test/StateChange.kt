/*
 * Holds global Compose state that composables can observe: a loading flag and an integer counter.
 */
package com.ralnotor.test

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object StateChange {
     var isloading            by mutableStateOf(false)
     var Change by mutableStateOf(0)

}

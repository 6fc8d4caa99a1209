/*
 * Holds one selected app's string details, a screenshot list and an id as process-wide Compose
 * state, so composables reading a field recompose when another screen assigns it.
 */
package com.ralnotor.test

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// 当前选中应用的公共信息
object ApkMessageUpload{
    var publicApkIcon by mutableStateOf("")
    var publicApkName by mutableStateOf("")
    var publicApkClass by mutableStateOf("")
    var publicApkMessage by mutableStateOf("")
    var publicApkSize by mutableStateOf("")
    var publicApkUrl by mutableStateOf("")
    var publicApkScreen by mutableStateOf<List<String>>(emptyList())
    var publicAppId by mutableStateOf("")

    // Empties one screenshot slot; the list keeps its three slots.
    fun removickeSaveScreen(screenindex: Int) {
        // Copies the list, blanks the slot and assigns the copy so observers are notified. An
        // index outside the list throws IndexOutOfBoundsException. Blanking an already empty slot
        // gives an equal list, so readers see no change.
        publicApkScreen = publicApkScreen.toMutableList().also { it[screenindex] = "" }
    }
}

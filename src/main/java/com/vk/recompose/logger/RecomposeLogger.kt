/*
 * Logs which arguments DataDiffHolder reports as changed on each composition, along with the count
 * of completed compositions so far.
 */
package com.vk.recompose.logger

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember

@Composable
fun RecomposeLogger(name: String, arguments: Map<String, Any?>) {
    class Ref(var count: Int)
    val ref = remember { Ref(0) }

    // SideEffect runs only after a composition is applied, so the count logged below does not
    // include the current pass.
    SideEffect {
        ref.count++
    }

    val diff = StringBuilder()
    for (i in arguments) {
        // remember is keyed by call position, so the argument map must keep the same size and
        // iteration order across compositions.
        val diffObj = remember { DataDiffHolder(i.value) }
        diffObj.newValue = i.value

        if (diffObj.isChanged) {
            val prev = diffObj.previous
            val current = diffObj.current
            diff.append("\n\t ${i.key} changed: prev=[value=$prev, hashcode = ${prev?.hashCode() ?: 0}], current=[value=$current, hashcode = ${current?.hashCode() ?: 0}]")
        }
    }

    @Suppress("KotlinConstantConditions")
    if (diff.isNotEmpty() && RecomposeLoggerConfig.isEnabled()) {
        Log.d("RecomposeLogger", "$name recomposed ${ref.count} times. Reason for now:")
        Log.d("RecomposeLogger", "$diff\n")
    }
}

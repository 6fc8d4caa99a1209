/*
 * Draws an icon whose image follows a shared boolean and flips that boolean when clicked, so
 * anything else reading the same state updates as well.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import com.ralnotor.test.R
import com.ralnotor.test.ui.util.safeClickable

internal class VisibilityToggleIcon(private val isVisible: MutableState<Boolean>) {
    // Password visibility icon; clicking it flips the visibility state
    @Composable
    operator fun invoke() {
        val visibilityIcon: Painter
        visibilityIcon = if (isVisible.value) {
            painterResource(R.drawable.baseline_visibility_24)
        } else {
            painterResource(R.drawable.baseline_visibility_off_24)
        }
        // remember keeps one lambda across recompositions, and since it reads isVisible only when
        // called, it still flips the current value.
        val onToggle = remember<() -> Unit> { { isVisible.value = !isVisible.value } }
        Icon(
            visibilityIcon, null, Modifier.safeClickable(onToggle)
        )
    }
}

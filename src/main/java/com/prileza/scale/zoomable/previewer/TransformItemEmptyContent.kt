/*
 * Provides a composable that accepts any value, ignores it, and emits nothing.
 */
package com.prileza.scale.zoomable.previewer

import androidx.compose.runtime.Composable

internal val transformItemEmptyContent: @Composable (Any) -> Unit = { _ ->
}

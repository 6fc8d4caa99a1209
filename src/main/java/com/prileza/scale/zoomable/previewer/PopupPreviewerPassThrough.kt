/*
 * Supplies a composable wrapper that calls its content once, unchanged, with no extra layout.
 */
package com.prileza.scale.zoomable.previewer

import androidx.compose.runtime.Composable

internal val popupPreviewerPassThrough: @Composable ((@Composable () -> Unit) -> Unit) = { innerBox ->
    innerBox()
}

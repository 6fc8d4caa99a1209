/*
 * Supplies a composable wrapper that invokes innerBox directly, adding no container around it.
 */
package com.prileza.scale.zoomable.previewer

import androidx.compose.runtime.Composable

internal val transformPreviewerPassThrough: @Composable ((@Composable () -> Unit) -> Unit) = { innerBox ->
    innerBox()
}

package com.prileza.scale.zoomable.previewer

import androidx.compose.runtime.Composable

/**
 * Pass-through wrapper: invokes the given content once, adding nothing around it.
 */
internal val transformPreviewerLambda1: @Composable ((@Composable () -> Unit) -> Unit) = { innerBox ->
    innerBox()
}

/*
 * Defines a parameterless composable lambda with an empty body, so it emits no UI.
 */
package com.prileza.scale.zoomable.previewer

import androidx.compose.runtime.Composable

internal val transformPreviewerLambda2: @Composable () -> Unit = {
}

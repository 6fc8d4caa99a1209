/*
 * Defines another parameterless composable lambda whose empty body emits nothing when invoked.
 */
package com.prileza.scale.zoomable.previewer

import androidx.compose.runtime.Composable

internal val transformPreviewerLambda3: @Composable () -> Unit = {
}

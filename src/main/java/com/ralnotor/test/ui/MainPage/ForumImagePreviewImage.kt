/*
 * Wraps a Coil AsyncImagePainter as a composable function object that draws the image across all
 * the space its parent allows.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.AsyncImagePainter

internal class ForumImagePreviewImage(
    private val painter: AsyncImagePainter,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val modifier = Modifier.fillMaxSize()
        // With a null content description, accessibility services get no label for this image.
        Image(painter, null, modifier = modifier)
    }
}

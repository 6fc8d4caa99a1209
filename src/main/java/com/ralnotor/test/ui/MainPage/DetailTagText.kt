/*
 * Holds a tag string as a composable function object, so it can fill a @Composable () -> Unit slot
 * and render the tag as white text.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class DetailTagText(
    private val tag: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = tag,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = Color.White,
        )
    }
}

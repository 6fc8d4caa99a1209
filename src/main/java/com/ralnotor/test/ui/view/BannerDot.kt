/*
 * Draws a 6 by 6 dp round dot in the theme's outline color, using an empty Spacer so it takes up
 * space but has no content.
 */
package com.ralnotor.test.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BannerDot() {
        Spacer(
            Modifier
                .size(6.dp, 6.dp)
                .background(MaterialTheme.colorScheme.outline, CircleShape)
        )

}

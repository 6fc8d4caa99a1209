/*
 * Draws a 12 by 6 dp pill with rounded ends in the theme's outline color; as a PagerIndicatorScope
 * extension, it can only be called inside that scope.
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
import com.lt.compose_views.pager_indicator.PagerIndicatorScope

@Composable
fun PagerIndicatorScope.BannerIndicatorItem() {
        Spacer(
            Modifier
                .size(12.dp, 6.dp)
                .background(MaterialTheme.colorScheme.outline, CircleShape)
        )

}

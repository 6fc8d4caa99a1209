/*
 * Groups the recommendation page's composable content as vals on a singleton object, so each
 * lambda is built once when the object loads and callers receive the same instance on every
 * recomposition.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import com.lt.compose_views.compose_pager.ComposePagerScope

/**
 * 推荐页的所有 @Composable lambda 表达式。
 */
internal object RecPageComposables {

    /**
     * Points straight at RecPagePagerContent rather than wrapping it in a new lambda, so both
     * names share one instance.
     */
    val pagerLambda: @Composable ComposePagerScope.() -> Unit = RecPagePagerContent

    /**
     * The content description is the label accessibility services read for the back-to-top icon.
     */
    val scrollToTopLambda: @Composable () -> Unit = {
        Icon(
            Icons.Default.KeyboardArrowUp,
            contentDescription = "回到顶部"
        )
    }

    /**
     * maxLines = 1 keeps the label from wrapping inside the row.
     */
    val viewLambda: @Composable RowScope.() -> Unit = {
        Text("查看", maxLines = 1)
    }

    /**
     * Draws a 24dp strip fading from surfaceVariant at 60% alpha at the top to fully transparent
     * at the bottom; colors are read from the theme at composition, so the strip follows theme
     * changes.
     */
    val animatedBackgroundLambda: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .height(24.dp)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            MaterialTheme.colorScheme.surfaceVariant.copy(0.6f),
                            MaterialTheme.colorScheme.surfaceVariant.copy(0f)
                        )
                    )
                )
        )
    }


    /**
     * Fills a lazy grid cell with a LoadingItem placeholder.
     */
    val loadingGridItemLambda: @Composable LazyGridItemScope.() -> Unit = {
        com.ralnotor.test.ui.layout.LoadingItem(true)
    }
}

/*
 * Sets up the app's Material 3 theme: darkTheme chooses the light or dark default color scheme,
 * and every text style in the typography uses the bundled main font.
 */
package com.ralnotor.test.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.ralnotor.test.R

// 应用字体 res/font/main
private val MainFont = FontFamily(Font(R.font.main))

/**
 * run on a default Typography copies each style listed here and swaps only fontFamily, so sizes,
 * weights and line heights stay at the Material defaults.
 */
private val MainTypography = Typography().run {
    Typography(
        displayLarge = displayLarge.copy(fontFamily = MainFont),
        displayMedium = displayMedium.copy(fontFamily = MainFont),
        displaySmall = displaySmall.copy(fontFamily = MainFont),
        headlineLarge = headlineLarge.copy(fontFamily = MainFont),
        headlineMedium = headlineMedium.copy(fontFamily = MainFont),
        headlineSmall = headlineSmall.copy(fontFamily = MainFont),
        titleLarge = titleLarge.copy(fontFamily = MainFont),
        titleMedium = titleMedium.copy(fontFamily = MainFont),
        titleSmall = titleSmall.copy(fontFamily = MainFont),
        bodyLarge = bodyLarge.copy(fontFamily = MainFont),
        bodyMedium = bodyMedium.copy(fontFamily = MainFont),
        bodySmall = bodySmall.copy(fontFamily = MainFont),
        labelLarge = labelLarge.copy(fontFamily = MainFont),
        labelMedium = labelMedium.copy(fontFamily = MainFont),
        labelSmall = labelSmall.copy(fontFamily = MainFont),
    )
}

/**
 * 应用主题：明暗两套配色，全部文字使用 main 字体
 */
@Composable
fun TestTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // darkTheme defaults to the system setting, read during composition, so switching the system
    // mode recomposes into the other scheme. Only the default schemes are used; no dynamic colors
    // are applied.
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(),
        typography = MainTypography,
        content = content
    )
}

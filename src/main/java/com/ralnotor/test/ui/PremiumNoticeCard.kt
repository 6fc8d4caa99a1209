/*
 * Draws an announcement card with a bold title over a body message on the theme's primary
 * container color. When isShow changes, AnimatedVisibility shows or hides it with its default
 * enter and exit animations.
 */
package com.ralnotor.test.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * 公告卡片：isShow 为 true 时显示标题和公告文本
 */
@Composable
fun PremiumNoticeCard(title: String, message: String, isShow: Boolean) {
    // When isShow turns false, the card stays composed until the exit animation ends, and only
    // then leaves the layout.
    AnimatedVisibility(isShow) {
        // Both texts use onPrimaryContainer to match the container color set here, so they follow
        // the same light or dark scheme as the card.
        Card(
            modifier = Modifier
                .padding(8.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
                // The 8dp top padding separates the message from the title.
                Text(
                    text = message,
                    modifier = Modifier.padding(top = 8.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
        }
    }
}

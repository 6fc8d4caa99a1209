/*
 * Shows a full-screen placeholder page that says a feature is under development and offers a
 * sponsorship button. ForumPage only calls DevelopmentSponsorshipScreen. That screen reads the
 * theme colors once, then stacks two layers in a Box: a Canvas of faint circles and, on top of it,
 * a centered card. The card lays out an icon, a title, a progress bar, a description, a button and
 * footer lines. No state is held, so every value comes from MaterialTheme or is written inline.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The two padding calls chain, so the outer Box insets its content by 16dp on the top and sides
 * and by 16 + 48 = 64dp at the bottom. The card is 90% of the remaining width and a fixed 550dp
 * tall. Its inner Column has 20dp padding, which leaves 510dp, and it does not scroll. SpaceEvenly
 * shares whatever height is left over equally among the six children.
 */
@Composable
fun DevelopmentSponsorshipScreen() {
    // Colors are read here in composable scope and passed on as plain values, because the Canvas
    // draw lambda in BackgroundDecorations is not composable and cannot read MaterialTheme itself.
    val primaryColor = MaterialTheme.colorScheme.primary
    val secondaryColor = MaterialTheme.colorScheme.secondary
    // The page uses surfaceContainer and the card uses surface, so the card stays distinct from
    // the page in both light and dark schemes.
    val backgroundColor = MaterialTheme.colorScheme.surfaceContainer
    val cardColor = MaterialTheme.colorScheme.surface
    val onSurfaceColor = MaterialTheme.colorScheme.onSurface
    val onSurfaceVariantColor = MaterialTheme.colorScheme.onSurfaceVariant

    // 主容器 - 填满整个屏幕
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(16.dp) // 均匀的外边距
            .padding(bottom = 48.dp), // 额外底部内边距
        contentAlignment = Alignment.TopStart
    ) {
        // 背景装饰元素
        BackgroundDecorations(primaryColor, secondaryColor)

        // 主内容卡片
        Card(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .height(550.dp)
                .align(Alignment.Center),
            shape = RoundedCornerShape(24.dp),
            colors = CardDefaults.cardColors(containerColor = cardColor),
            elevation = CardDefaults.cardElevation(defaultElevation = 30.dp)
        ) {
            // 卡片内容
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.SpaceEvenly
            ) {
                // 构建中图标
                Box(
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                        .background(primaryColor.copy(alpha = 0.15f))
                        .padding(20.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The circle is 100dp with 20dp padding on each side, which leaves 100 - 40 =
                    // 60dp inside, exactly the icon size, so the icon fills the padded area.
                    Icon(
                        imageVector = Icons.Default.Build,
                        contentDescription = "开发中",
                        modifier = Modifier.size(60.dp),
                        tint = primaryColor
                    )
                }

                // 主标题
                Text(
                    text = "此功能正在全力开发中",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                    style = MaterialTheme.typography.headlineMedium.copy(
                        color = onSurfaceColor,
                        fontWeight = FontWeight.Bold
                    ),
                    textAlign = TextAlign.Center
                )

                // 进度区域
                Column(
                    modifier = Modifier
                        .fillMaxWidth(0.8f)
                        .padding(vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // 进度条背景
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(10.dp)
                            .clip(RoundedCornerShape(5.dp))
                            .background(Color.White.copy(alpha = 0.1f)),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // 进度指示
                        Box(
                            modifier = Modifier
                                .fillMaxHeight()
                                .fillMaxWidth(0.3f) // 30% 进度
                                .clip(RoundedCornerShape(5.dp))
                                .background(
                                    Brush.horizontalGradient(
                                        colors = listOf(primaryColor, Color(0xFF00D2D3))
                                    )
                                )
                        )
                    }

                    // 进度文字
                    Spacer(modifier = Modifier.height(8.dp))
                    // The label's percentage and the 0.3f fill fraction of the bar above are
                    // separate literals, so both must change together to stay in agreement.
                    Text(
                        text = "已完成 30% 的开发工作",
                        style = MaterialTheme.typography.labelLarge.copy(
                            color = onSurfaceVariantColor
                        )
                    )
                }

                // 描述文字
                Text(
                    text = "您的赞助将直接用于加速开发进程",
                    modifier = Modifier
                        .fillMaxWidth(0.8f) // 与进度区域同宽
                        .height(80.dp)
                        .padding(vertical = 10.dp),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = onSurfaceVariantColor,
                        lineHeight = 24.sp
                    )
                )

                // 赞助按钮 - 固定尺寸
                Button(
                    onClick = { /* 暂无点击操作 */ },
                    modifier = Modifier
                        .size(width = 220.dp, height = 60.dp)
                        .shadow(10.dp, RoundedCornerShape(30.dp))
                        .clip(RoundedCornerShape(30.dp)),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = primaryColor,
                        contentColor = onSurfaceColor
                    )
                ) {
                    // The button is 220x60dp with a 30dp corner radius, half its height, so the
                    // ends are fully rounded. The Row centers the icon and the label as one group
                    // inside it.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // No tint is given, so the icon takes LocalContentColor from the Button,
                        // which here is onSurfaceColor from contentColor.
                        Icon(
                            imageVector = Icons.Default.Build,
                            contentDescription = "赞助我们",
                            modifier = Modifier.size(24.dp)
                        )
                        // With Material3's default 24dp horizontal content padding, the 220dp
                        // button leaves 172dp inside. After the 24dp icon and this 12dp gap, the
                        // label has about 136dp.
                        Spacer(modifier = Modifier.width(12.dp))
                        // copy keeps bodyLarge's other attributes and overrides only weight and
                        // size. No color is set, so the text also follows the button's content
                        // color.
                        Text(
                            text = "赞助我们",
                            style = MaterialTheme.typography.bodyLarge.copy(
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp
                            )
                        )
                    }
                }

                // 底部信息
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // 预计完成时间
                    Text(
                        text = "预计完成时间: 2026年左右",
                        style = MaterialTheme.typography.labelMedium.copy(
                            color = onSurfaceVariantColor.copy(alpha = 0.6f)
                        )
                    )

                    // 版权信息
                    Spacer(modifier = Modifier.height(8.dp))
                    // Alpha 0.4 sits below the 0.6 of the line above, which makes this the least
                    // prominent line in the footer.
                    Text(
                        text = "©青木 开发团队",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = onSurfaceVariantColor.copy(alpha = 0.4f)
                        )
                    )
                }
            }
        }
    }
}

/**
 * Draws two translucent circles that scale with the Canvas. Because the parent Box composes this
 * first, the circles sit behind the card.
 */
@Composable
private fun BackgroundDecorations(primaryColor: Color, secondaryColor: Color) {
    // fillMaxSize gives the Canvas the outer Box's padded content area, so the positions below are
    // fractions of that area and not of the whole screen.
    Canvas(
        modifier = Modifier.fillMaxSize()
    ) {
        // size is in pixels and comes from the draw scope. All radii are derived from width only,
        // so the circles stay round and grow with width, not with height.
        val width = size.width
        // For a canvas 400px wide and 800px tall, the first circle has radius 120 centered at (60,
        // 160). It therefore reaches 60px past the left edge.
        val height = size.height

        // 背景装饰圆形
        drawCircle(
            color = primaryColor.copy(alpha = 0.1f),
            radius = width * 0.3f,
            center = Offset(width * 0.15f, height * 0.2f)
        )

        // With the same 400x800 canvas, the radius is 100 centered at (340, 640), so this circle
        // reaches 40px past the right edge, mirroring the first one in the opposite corner.
        drawCircle(
            color = secondaryColor.copy(alpha = 0.1f),
            radius = width * 0.25f,
            center = Offset(width * 0.85f, height * 0.8f)
        )
    }
}

/**
 * Takes no parameters and adds nothing, so callers of ForumPage get exactly the sponsorship
 * screen.
 */
@Composable
fun ForumPage() {
    DevelopmentSponsorshipScreen()
}

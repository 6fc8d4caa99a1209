/*
 * Adds a click handler to a modifier that keeps one interaction source across recompositions and
 * draws whatever indication the surrounding composition provides.
 */
package com.ralnotor.test.ui.util

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

fun Modifier.safeClickable(
    onClick:() -> Unit
):Modifier{
    return composed {//composed可以用其中的remember记录前后状态
        val indication = LocalIndication.current//获取点击后动画（波纹效果）
        // 需要手动提供一个MutableInteractionSource给clickable
        val source = remember {//记录波纹动画状态
            MutableInteractionSource()
        }
        // The handler is always enabled, with no click label or role, so callers can only choose
        // the action.
        this.clickable(
            indication = indication,// 使用父容器的（例如Box）波纹效果
            interactionSource = source,
            enabled = true,
            onClickLabel = null,
            role = null,
            onClick = onClick
        )
    }
}

/*
 * An icon is either a drawable resource id or an ImageVector, and callers draw it by subtype.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.ui.graphics.vector.ImageVector

// 图标来源（区分资源ID和ImageVector）
sealed class IconSource {
    // 数据类支持解构声明，可直接用resId/imageVector读取内部属性
    data class Resource(val resId: Int) : IconSource()

    data class Vector(val imageVector: ImageVector) : IconSource()
}

package com.ralnotor.test.ui.MainPage

// 评星数据模型
data class RatingData(
    val avgRating: Float,
    val totalCount: Int,
    val starIntervals: List<Int>
)

/*
 * Turns each non-null star-rating result from a flow into RatingData held in Compose state, marks
 * comments as shown on ProjectDetail and clears the loading flag. Null emissions change nothing,
 * so loading stays as it was until real data arrives.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState

import com.ralnotor.test.Network.StarModel
import com.ralnotor.test.ProjectDetail

import kotlinx.coroutines.flow.FlowCollector

/** collectCommentRatings 收集器 */
class AppDownlodCommentRatingCollector(
    private val ratingData: MutableState<RatingData>,
    private val ratingLoading: MutableState<Boolean>,
) : FlowCollector<StarModel?> {
    override suspend fun emit(value: StarModel?) {
        if (value != null) {
            ProjectDetail.isShowComment = true
            // The five buckets pair star_details entries 1+2, 3+4, 5+6, 7+8 and 9+10, so the list
            // needs at least 11 entries or indexing throws; for example, counts 3 at index 1 and 4
            // at index 2 give a first bucket of 7.
            ratingData.value =
                RatingData(
                    value.data.avg_rating.toFloat(),
                    value.data.total_count,
                    listOf(
                        value.data.star_details[1].count + value.data.star_details[2].count,
                        value.data.star_details[3].count + value.data.star_details[4].count,
                        value.data.star_details[5].count + value.data.star_details[6].count,
                        value.data.star_details[7].count + value.data.star_details[8].count,
                        value.data.star_details[9].count + value.data.star_details[10].count,
                    ),
                )
            ratingLoading.value = false
        }
    }
}

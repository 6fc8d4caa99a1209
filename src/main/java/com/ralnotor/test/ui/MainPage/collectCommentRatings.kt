/*
 * Feeds every emission of starViewModel.AppStar into a rating collector bound to the given rating
 * and loading states.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState

import com.ralnotor.test.ViewModel.StarViewModel

internal suspend fun collectCommentRatings(
    starViewModel: StarViewModel,
    ratingData: MutableState<RatingData>,
    ratingLoading: MutableState<Boolean>
) {
    // Suspends until the flow completes or the coroutine is cancelled.
    starViewModel.AppStar.collect(
        AppDownlodCommentRatingCollector(
            ratingData = ratingData,
            ratingLoading = ratingLoading
        )
    )

}

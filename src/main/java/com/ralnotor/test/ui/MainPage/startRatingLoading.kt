/*
 * Requests ratings for softid through starViewModel.Login, then marks ratingLoading true until the
 * rating collector clears it.
 */
package com.ralnotor.test.ui.MainPage

import androidx.compose.runtime.MutableState

import com.ralnotor.test.ViewModel.StarViewModel

internal suspend fun startRatingLoading(
    starViewModel: StarViewModel,
    softid: Int,
    ratingLoading: MutableState<Boolean>
) {
    starViewModel.Login(softid.toString())
    ratingLoading.value = true

}

/*
 * Suspends while collecting the add-star flow and passes each non-null item's msg to tip.
 */
package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.ViewModel.AddStarViewModel
import com.ralnotor.test.tip

internal suspend fun collectAddStar(addStarViewModel: AddStarViewModel) {
    addStarViewModel.getAddStar().collect {
        it ?: return@collect
        tip(it.msg)
    }
}

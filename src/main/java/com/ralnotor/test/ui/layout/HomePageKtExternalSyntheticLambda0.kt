package com.ralnotor.test.ui.layout

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.ralnotor.test.ViewModel.AppGgViewModel
import com.ralnotor.test.ViewModel.HighAppViewModel
import com.ralnotor.test.ViewModel.HotAppViewModel
import com.ralnotor.test.ViewModel.NewAppViewModel

// Captures the home page state and adds the home page item to the list.
class HomePageKtExternalSyntheticLambda0(
    val context: Context,
    val firstState: MutableState<*>,
    val newAppViewModel: NewAppViewModel,
    val appGgViewModel: AppGgViewModel,
    val hotAppViewModel: HotAppViewModel,
    val highAppViewModel: HighAppViewModel,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val navController: NavController
) : Function1<LazyListScope, Any?> {

    /**
     * Forwards every captured value plus the list scope, in this fixed order; reordering the
     * constructor arguments would pass the wrong states to the home page content.
     */
    override fun invoke(scope: LazyListScope): Any? {
        // Whatever the home page function returns is passed back unchanged as the result.
        @Suppress("UNCHECKED_CAST")
        return scope.item { HomePageItem(context, firstState as MutableState<Boolean>, newAppViewModel, appGgViewModel, hotAppViewModel, highAppViewModel, secondState as MutableState<Boolean>, thirdState as MutableState<String>, navController) }
    }
}

/*
 * Bundles the home page arguments into an object that can be invoked with a LazyListScope, like a
 * list-building lambda. Each invoke adds exactly one item, which renders HomePageItem and passes
 * every captured value through unchanged.
 */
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
class HomePageListContent(
    val context: Context,
    val isOffline: MutableState<Boolean>,
    val newAppViewModel: NewAppViewModel,
    val appGgViewModel: AppGgViewModel,
    val hotAppViewModel: HotAppViewModel,
    val highAppViewModel: HighAppViewModel,
    val showGgError: MutableState<Boolean>,
    val ggErrorMsg: MutableState<String>,
    val navController: NavController
) : Function1<LazyListScope, Any?> {

    /**
     * Each call appends another item, so invoking this twice on the same scope would show the home
     * page twice.
     */
    override fun invoke(scope: LazyListScope): Any? {
        return scope.item { HomePageItem(context, isOffline, newAppViewModel, appGgViewModel, hotAppViewModel, highAppViewModel, showGgError, ggErrorMsg, navController) }
    }
}

/*
 * Packages a state and coroutine scope as a no-argument function that reports gesture start to the
 * state.
 */
package com.prileza.scale.zoomable.zoomable

import kotlinx.coroutines.CoroutineScope

internal class GestureStartAction(
    private val state: ZoomableViewState,
    private val scope: CoroutineScope,
) : () -> Unit {

    override fun invoke() {
        state.onGestureStart(scope)
    }

}

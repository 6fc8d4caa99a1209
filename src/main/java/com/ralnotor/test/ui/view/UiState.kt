/*
 * Screen state: still loading, loaded with data, or failed with a throwable.
 */
package com.ralnotor.test.ui.view

sealed class UiState<out T> {
    object Loading : UiState<Nothing>()
    data class Success<T>(val data: T) : UiState<T>()
    data class Error(val exception: Throwable) : UiState<Nothing>()
}

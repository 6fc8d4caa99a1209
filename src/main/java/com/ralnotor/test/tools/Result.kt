/*
 * Holds an outcome as either Success with data or Error with a Throwable.
 */
package com.ralnotor.test.tools

// 通用结果包装类（内置密封类实现）
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Throwable) : Result<Nothing>()
}

/*
 * Holds the status code and message returned for a reset-password request.
 */
package com.ralnotor.test.Network

data class ResetPasswordModel(
    val code: Int,
    val msg: String
)

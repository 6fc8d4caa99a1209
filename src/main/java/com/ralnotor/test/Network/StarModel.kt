/*
 * Wraps the StarDate rating summary with the response status code and message.
 */
package com.ralnotor.test.Network

data class StarModel(
    val code: Int,
    val data: StarDate,
    val msg: String
)

/*
 * Carries only a numeric code and message, with no data payload, unlike the other response models.
 */
package com.ralnotor.test.Network

data class GetPasswordCodeModel(
    val code: Int,
    val msg: String
)

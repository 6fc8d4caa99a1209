/*
 * Holds the action name and the resulting is_zaned flag and zan_count from a zan request.
 */
package com.ralnotor.test.Network

data class SoftComZanData(
    val action: String,
    val is_zaned: Boolean,
    val zan_count: Int
)

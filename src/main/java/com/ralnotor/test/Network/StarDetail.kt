package com.ralnotor.test.Network

/**
 * One rating bucket: how many ratings carry the given star value.
 */
data class StarDetail(
    val count: Int,
    val star: Double
)

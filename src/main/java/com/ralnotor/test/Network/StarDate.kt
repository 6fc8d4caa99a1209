/*
 * Summarises ratings for one softid: average rating, per-star breakdown and total count.
 */
package com.ralnotor.test.Network

data class StarDate(
    val avg_rating: Double,
    val softid: String,
    val star_details: List<StarDetail>,
    val total_count: Int
)

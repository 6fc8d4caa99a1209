/*
 * Immutable record for one project entry, mixing string, integer and Boolean-free numeric fields.
 */
package com.ralnotor.test.Network

/**
 * avg_rating is a Float, while apkdownnum, rating_count and id are Ints.
 */
data class ProjectData(
    val apkdownnum: Int,
    val apkicon: String,
    val apkname: String,
    val apkupdate: String,
    val apkusenickname: String,
    val apkusername: String,
    val avg_rating: Float,
    val classname: String,
    val id: Int,
    val introduce: String,
    val rating_count: Int
)

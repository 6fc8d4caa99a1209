/*
 * Immutable record of thirteen properties, all String except the Int downnum; the three
 * screenshots are separate properties, not a list.
 */
package com.ralnotor.test.Network

data class UploadData(
    val Download_address: String,
    val apply_name: String,
    val audit: String,
    val classname: String,
    val downnum: Int,
    val icon: String,
    val id: String,
    val introduce: String,
    val publication_date: String,
    val screenshot1: String,
    val screenshot2: String,
    val screenshot3: String,
    val username: String
)

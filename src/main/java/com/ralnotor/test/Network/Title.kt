/*
 * Immutable record of icon, level, msg and title; equality compares all four fields.
 */
package com.ralnotor.test.Network

data class Title(
    val icon: String,
    val level: Int,
    val msg: String,
    val title: String
)

/*
 * Holds a file's name, type, size and URI, all as strings.
 */
package com.ralnotor.test.ui.layout

data class FileInfo(
    val name: String,
    val type: String,
    val size: String,
    val uri: String
)

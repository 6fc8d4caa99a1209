/*
 * Wraps a search response: status code, message, and the ProjectData items it returned.
 */
package com.ralnotor.test.Network

data class SearchModel(
    val code: Int,
    val data: List<ProjectData>,
    val msg: String
)

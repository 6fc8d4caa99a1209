/*
 * Same fields and types as MineSoftModel: Int code, ProjectData list, Int msg.
 */
package com.ralnotor.test.Network

data class PageModel(
    val code: Int,
    val data: List<ProjectData>,
    val msg: Int
)

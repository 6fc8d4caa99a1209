/*
 * Response wrapper holding a list of ProjectData, with both code and msg typed as Int.
 */
package com.ralnotor.test.Network

data class ProjectModel(
    val code: Int,
    val data: List<ProjectData>,
    val msg: Int
)

/*
 * Response wrapper like MineSoftModel, except that msg is a String, not an Int.
 */
package com.ralnotor.test.Network

data class NewAppModel(val code: Int, val data: List<ProjectData>,val msg: String)

/*
 * Response wrapper holding an Int code, a ProjectData list and an Int msg.
 */
package com.ralnotor.test.Network

data class  MineSoftModel (val code: Int, val data: List<ProjectData>,val msg: Int)

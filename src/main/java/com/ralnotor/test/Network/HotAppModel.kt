/*
 * Pairs a list of ProjectData records with the response code and message.
 */
package com.ralnotor.test.Network

data class HotAppModel(
    val code:Int,
    val data: List<ProjectData>,
    val msg:String
)

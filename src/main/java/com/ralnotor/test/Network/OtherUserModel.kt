/*
 * Response wrapper whose data is one OtherUsrData record, not a list.
 */
package com.ralnotor.test.Network

data class OtherUserModel(val code: Int,
                          val data: OtherUsrData,val msg: String)

/*
 * Flat record of one user's profile, carried as the data of OtherUserModel. Counts are Ints, while
 * fields such as admin, banned and vipstatus are Strings.
 */
package com.ralnotor.test.Network

data class OtherUsrData(val admin: String,
                        val apknum: Int,
                        val appname: String,
                        val attentionnum: Int,
                        val banned: String,
                        val commentnum: Int,
                        val creattime: String,
                        val exp: Int,
                        val fansnum: Int,
                        val hierarchy: String,
                        val id: Int,
                        val invitecode: String,
                        val inviter: Any,
                        val invitetotal: Int,
                        val likenum: Int,
                        val money: Int,
                        val nickname: String,
                        val postnum: Int,
                        val qq: String,
                        val signature: String,
                        val useremail: String,
                        val username: String,
                        val usertx: String,
                        val vipstatus: String)

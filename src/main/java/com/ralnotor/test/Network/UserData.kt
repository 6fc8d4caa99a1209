/*
 * Holds one user's profile as an immutable data class. Every property is a read-only val set
 * through the constructor, and UserModel carries an instance in its data field.
 */
package com.ralnotor.test.Network

/**
 * As a data class, its equality, hashCode, toString and copy cover all these properties.
 * invitecode and inviter are typed Any, so they take values of any non-null type.
 */
data class UserData(val admin: String,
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
                    val invitecode: Any,
                    val inviter: Any,
                    val invitetotal: Int,
                    val likenum: Int,
                    val maxexp: Int,
                    val money: Int,
                    val nickname: String,
                    val postnum: Int,
                    val qq: String,
                    val sign: String,
                    val signature: String,
                    val title: List<Title>,
                    val softadmin: String,
                    val useremail: String,
                    val username: String,
                    val usertx: String,
                    val vipstatus: String,
                    val viptime: String)

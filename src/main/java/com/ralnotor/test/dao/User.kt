/*
 * Room row for one stored user; id 0 lets Room autogenerate the key on insert.
 */
package com.ralnotor.test.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "users")
data class User(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val username: String = "",
    val password: String = "",
    val usertoken: String="",
    val isLoggedIn: Boolean = false
)

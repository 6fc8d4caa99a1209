/*
 * Keeps the current user in a flow that replays its latest value to late collectors. Construction
 * starts a read of the logged-in user; inserting a user or deleting users then replaces that value
 * with the inserted user or null. Each job runs on the IO dispatcher in viewModelScope.
 */
package com.ralnotor.test.dao

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class UserViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The Application must be App, or construction throws ClassCastException.
     */
    private val database = (application as App).database

    private val _userFlow = MutableSharedFlow<User?>(replay = 1)
    val userFlow: MutableSharedFlow<User?> = _userFlow

    init {
        loadUser()
    }

    // 加载当前登录的用户信息
    private fun loadUser() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // first() takes one emission and stops collecting, so later database changes are
                // not followed here.
                val loggedInUser =
                    database.userDao().getLoggedInUser().first()  // 使用 first() 获取第一个结果
                // 输出调试信息
                Log.d("Database", "插入用户后查询结果: ${database.userDao().getAllUsers()}")
                _userFlow.emit(loggedInUser)  // 发射数据
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 插入新用户并发射数据
    fun insertUser(user: User) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                database.userDao().insertUser(user)
                Log.d("Database", "插入用户后查询结果: ${database.userDao().getAllUsers()}")
                // Emits the object passed in, not a re-read of the stored row.
                _userFlow.emit(user)  // 插入后发射数据
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 删除用户并发射数据
    fun deleteAllUsers() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                database.userDao().deleteUser()
                Log.d("Database", "插入用户后查询结果: ${database.userDao().getAllUsers()}")
                _userFlow.emit(null)  // 删除后发射数据
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

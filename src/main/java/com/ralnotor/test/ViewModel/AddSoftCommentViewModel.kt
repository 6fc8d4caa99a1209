/*
 * Posts a comment for a softid, with the user's name and token, on the IO dispatcher, then emits
 * the server reply into a shared flow read through getAddComment. Each Login call starts its own
 * coroutine, so repeated calls can run at the same time.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.AddCommentModel
import com.ralnotor.test.Network.RalnoTorNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class AddSoftCommentViewModel : ViewModel() {
    /**
     * With no replay or buffer, emit waits for active collectors, and the value is lost if none
     * exist.
     */
    private val _AddComment = MutableSharedFlow<AddCommentModel>()
    private  val AddComment: MutableSharedFlow<AddCommentModel> = _AddComment

    fun getAddComment(): MutableSharedFlow<AddCommentModel> = AddComment

     fun Login(username: String,usertoken: String,softid: String,content: String,reply: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // reply may be null and is passed on unchanged; appid is fixed at 10000.
                val result = RalnoTorNetwork.AddSoftComment(appid = 10000, username = username, usertoken = usertoken,softid = softid,content = content,reply=reply)
                _AddComment.emit(result)
            } catch (e: Exception) {
                // 错误处理
                e.printStackTrace()
            }
        }
    }
}

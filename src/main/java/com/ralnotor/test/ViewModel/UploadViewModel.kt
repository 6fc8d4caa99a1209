/*
 * Tracks five image-upload slots for Compose. startUpload hands a file to MultiUploadManager,
 * stores the returned task id in the slot, then collects the manager's shared state map until that
 * task reaches Success or Error. On success the slot receives the URL, and the URL of slot 4 is
 * also emitted on updata2. clearUploadState resets a slot and cancels its task when it holds a
 * task id.
 */
package com.ralnotor.test.ViewModel

import android.net.Uri
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.kongzue.dialogx.dialogs.WaitDialog
import com.ralnotor.test.Network.upload.MultiUploadManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter

class UploadViewModel : ViewModel() {

    val uploadManager = MultiUploadManager()

    data class UploadItemState(
        val taskId: String?,
        val imageUri: Uri?,
        val imageUrl: String?
    )

    // 将 imageStates 设为 Compose State，List<UploadItemState>
    val imageStates = mutableStateListOf<UploadItemState>().apply {
        // The list has five fixed slots, so any index given to startUpload or clearUploadState
        // must be 0 to 4 or the lookup throws.
        repeat(5) {
            add(UploadItemState(taskId = null, imageUri = null, imageUrl = null))
        }
    }

    /**
     * With no replay, a URL emitted while nothing is collecting is dropped.
     */
    private val _updata2 = MutableSharedFlow<String>()
    val updata2 = _updata2

    fun startUpload(index: Int, file: File) {
        val taskId: String = uploadManager.uploadImage(file)

        // 记录 taskId
        val updatedList = imageStates.toMutableList()
        updatedList[index] = updatedList[index].copy(taskId = taskId)
        // Clearing and re-adding the whole list lets Compose see a change even though only taskId
        // differs.
        imageStates.clear()
        imageStates.addAll(updatedList)

        // One collector is launched per call; it ends after the task's success or error.
        viewModelScope.launch {
            uploadManager.uploadStateFlow
                .filter { it.containsKey(taskId) }
                .collect { stateMap ->
                    val state = stateMap[taskId] ?: return@collect

                    // Only Success updates the slot; Error leaves taskId set, so the slot keeps
                    // showing its old state, and closes the avatar's wait dialog.
                    when (val status = state.status) {
                        is MultiUploadManager.Status.Success -> {
                            // The update runs on Main because imageStates is snapshot state that
                            // Compose reads.
                            withContext(Dispatchers.Main) {
                                val updated = imageStates.toMutableList()
                                updated[index] = updated[index].copy(imageUrl = status.url)
                                imageStates.clear()
                                imageStates.addAll(updated)
                                if (index == 4) {
                                    _updata2.emit(status.url)
                                }
                                Log.d("Upload", "Success: ${status.url}")
                            }
                            cancel()
                        }
                        is MultiUploadManager.Status.Error -> {
                            Log.e("Upload", "Error: ${status.message}")
                            if (index == 4) {
                                WaitDialog.dismiss()
                            }
                            cancel()
                        }
                        else -> {}
                    }
                }
        }
    }

    fun clearUploadState(index: Int) {
        // 替换整个 UploadItemState，触发 Compose 的重组
        val currentState = imageStates[index]
        // currentState is captured before the reset, so the cancel below still sees the old task
        // id.
        imageStates[index] = currentState.copy(imageUri = null, imageUrl = null, taskId = null)
        // 取消任务
        currentState.taskId?.let {
            uploadManager.cancelUpload(it)
        }
    }

}

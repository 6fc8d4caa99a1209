/*
 * Fetches a StarModel for a softid on the IO dispatcher and publishes it through a replaying
 * shared flow, so late collectors still receive the latest result.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.StarModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class StarViewModel : ViewModel() {
    private val _AppStar = MutableSharedFlow<StarModel>(replay = 1)
    val AppStar = _AppStar

    fun Login(softid: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val data = RalnoTorNetwork.GetStar(10000, softid)
                _AppStar.emit(data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}

/*
 * Runs a search on a background coroutine and publishes its result as observable state. Login
 * passes the given name with fixed appid, page and limit to RalnoTorNetwork.searchGame, then emits
 * the response into the mutable flow that SeachGame exposes read-only. On any exception the trace
 * is printed and the flow keeps its previous value.
 */
package com.ralnotor.test.ViewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.SearchModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class SearchViewModel : ViewModel() {

    /**
     * Starts with code 1, an empty msg and no results, so collectors get a value before any search
     * completes.
     */
    internal val _SeachGame = MutableStateFlow(
        SearchModel(
            code = 1,
            data = emptyList(),
            msg = "",
        )
    )

    val SeachGame: StateFlow<SearchModel> = _SeachGame

    fun Login(appname: String) {
        // viewModelScope cancels this IO work when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val appInfo = RalnoTorNetwork.searchGame(
                    appid = 10000,
                    appname = appname,
                    page = "1",
                    limit = "10",
                )
                _SeachGame.emit(appInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}

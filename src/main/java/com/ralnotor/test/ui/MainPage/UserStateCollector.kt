package com.ralnotor.test.ui.MainPage

import com.ralnotor.test.Network.UserModel

import kotlinx.coroutines.flow.FlowCollector

internal object UserStateCollector : FlowCollector<UserModel?> {

    /**
     * Null emissions leave All.isAdmin unchanged rather than clearing it.
     */
    override suspend fun emit(value: UserModel?) {
        if (value != null) {
            // Only the exact string "1" grants admin; anything else clears it.
            All.isAdmin = value.data.softadmin == "1"
        }
    }
}

/*
 * Watches the whole-process lifecycle: it reloads saved UI and account state from SpUtil when the
 * app comes to the foreground, and saves it when the app goes to the background.
 */
package com.ralnotor.test

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

object AppStateManager : DefaultLifecycleObserver {

    fun init() {
        // At Application.onCreate the process has not started yet, so onStart fires later and
        // restore runs a second time.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        AppStateSnapshot.restore()
    }

    override fun onStart(owner: LifecycleOwner) {
        // 进入 / 回前台
        AppStateSnapshot.restore()
    }

    override fun onStop(owner: LifecycleOwner) {
        // 离开 / 退到后台
        AppStateSnapshot.persist()
    }
}

/*
 * Sets up process-wide services at startup: a static self reference, a main-thread coroutine scope
 * and a lazily built Room database. onCreate then turns off a Compose clickable flag by
 * reflection, starts WorkManager with the Hilt worker factory, and loads stored count and UI
 * state. The order inside onCreate matters, because later steps depend on the injected factory and
 * on SpUtil being ready.
 */
package com.ralnotor.test

import android.app.Application
import android.util.Log
import androidx.hilt.work.HiltWorkerFactory
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.WorkManager
import com.ralnotor.test.dao.AppDatabase
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    @Inject
    lateinit var workerFactory: HiltWorkerFactory
    companion object{
        /**
         * Assigned in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var ctx:App
    }

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others in this scope.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Built on first access, not at startup.
     */
    val database by lazy {
        Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java,
            "user-database"
        ).build()
    }

    override fun onCreate() {
        super.onCreate()
        ctx=this
        // If the flags class or its INSTANCE field is absent, the whole block fails quietly and
        // startup continues.
        runCatching {
            val clazz = Class.forName("androidx.compose.foundation.ComposeFoundationFlags")
            val const = clazz.getField("INSTANCE").get(null)

            // 关闭 ComposeFoundationFlags 中的 clickable 新实现，旧版本使用另一个开关名
            runCatching {
                clazz.getMethod("setIsNonComposedClickableEnabled", Boolean::class.java)
                    .invoke(const, false)
            }.recoverCatching {
                clazz.getMethod("setIsNonSuspendingPointerInputInClickableEnabled", Boolean::class.java)
                    .invoke(const, false)
            }
        }


        // workerFactory is injected during super.onCreate(), so this must come after it.
        initializeWorkManager()
        // Must precede AppData.initData and AppStateManager.init, which both read SpUtil.
        SpUtil.init(this) // 初始化SP
        AppData.initData()
        AppStateManager.init()
    }

    private fun initializeWorkManager() {
        try {
            val config = Configuration.Builder()
                .setWorkerFactory(workerFactory)
                .setMinimumLoggingLevel(Log.DEBUG)
                .build()

            // Throws IllegalStateException when WorkManager was already initialised, which the
            // catch below logs and ignores.
            WorkManager.initialize(this, config)
            Log.d("MyApplication", "WorkManager initialized successfully")
        } catch (e: IllegalStateException) {
            // WorkManager 已经初始化过，忽略
            Log.w("MyApplication", "WorkManager already initialized: ${e.message}")
        }
    }
}

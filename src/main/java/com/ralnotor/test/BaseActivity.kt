package com.ralnotor.test

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.zj.play.logic.utils.setAndroidNativeLightStatusBar
import com.zj.play.logic.utils.transparentStatusBar

/**
 * Base of the app's activities: a transparent status bar with icons that suit the system theme.
 */
open class BaseActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every subclass gets the transparent status bar and matching icon colour by calling
        // super.onCreate first.
        transparentStatusBar()
        setAndroidNativeLightStatusBar()
    }
}

/*
 * Runs no assertions: it starts StubServers, launches MainActivity, lets it settle for a set time,
 * prints every text in the semantics tree and saves a picture of the window. NATIVE graphics mode
 * makes view.draw render real pixels into the bitmap. StubServers.stop sits in finally, so the
 * servers are stopped even when launching or capturing throws.
 */
package com.ralnotor.test.start

import android.app.AppOpsManager
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.stubs.StubServers
import com.ralnotor.test.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

// Start command (README): starts the stand-ins, launches MainActivity under Robolectric, lets it settle, prints the
// texts on screen and writes target/start-screen.png. Run: mvn -B clean test -Dtest=StartApp
// (-Dstart.wait=<ms> changes how long it settles; not part of the normal test run).
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ShadowEnvironment.addExternalDir("external")
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.applicationInfo.uid, context.packageName, AppOpsManager.MODE_ALLOWED
        )
        StubServers.start()
        try {
            val scenario = ActivityScenario.launch(MainActivity::class.java)
            // start.wait is in milliseconds, default 5000; waitUntil's 60 s limit caps it, so
            // values much above 60000 end in a timeout.
            val settle = System.currentTimeMillis() + (System.getProperty("start.wait") ?: "5000").toLong()
            // Used as a sleep that keeps the compose clock and main looper running, unlike
            // Thread.sleep.
            compose.waitUntil(60_000) { System.currentTimeMillis() > settle }
            compose.waitForIdle()
            // Walks each root level by level: a level's children become the next level, and an
            // empty level ends the sequence. Text and EditableText values are collected;
            // atLeastOneRootRequired = false yields an empty list instead of failing when nothing
            // is composed.
            val texts = compose.onAllNodes(isRoot()).fetchSemanticsNodes(atLeastOneRootRequired = false).flatMap { root ->
                generateSequence(listOf(root)) { level -> level.flatMap { it.children }.ifEmpty { null } }.flatten()
                    .flatMap { node ->
                        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
                    }
            }
            println("=== texts on screen ===")
            texts.filter { it.isNotBlank() }.forEach { println(it) }
            val png = File("target/start-screen.png")
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's size; a view not yet laid out has zero size
                // and createBitmap throws.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("=== screenshot: ${png.absolutePath} ===")
        } finally {
            StubServers.stop()
        }
    }
}

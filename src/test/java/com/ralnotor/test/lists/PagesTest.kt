/*
 * Drives two screens reached through NavDraph: the agreement text opened from the Mine tab, and
 * the WebPage route, which the test navigates to itself with a percent-encoded URL and a title as
 * path segments. The web check finds the WebView in the activity's view tree and reads the last
 * URL its Robolectric shadow recorded, so it passes only if the route decodes the segment back to
 * the exact original string, query and ampersand included.
 */
package com.ralnotor.test.lists

import android.net.Uri
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.test.hasText
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.test.ui.NavDraph
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

// Agreement (Mine's 用户协议) and WebPage/{url}/{title}.
@RunWith(AndroidJUnit4::class)
class PagesTest : AppStart() {
    @Test
    fun agreementShowsTheTextAndBackReturnsToMine() {
        click("我的")
        click("用户协议")
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("欢迎使用本应用。")).fetchSemanticsNodes().isNotEmpty()
        }
        back()
        waitText("软件设置")
    }

    @Test
    fun webPageShowsItsTitleAndLoadsTheEncodedUrl() {
        val url = "https://help.example/guide/start?step=1&lang=zh"
        scenario.onActivity { activity ->
            activity.setContent {
                val navController = rememberNavController()
                NavDraph(navController)
                LaunchedEffect(Unit) {
                    // After the start screen has logged in and moved on, as a page reached from the app would be.
                    navController.currentBackStackEntryFlow.first { it.destination.route == "Next_layout" }
                    // Uri.encode escapes the slashes, question mark and ampersand, so the whole
                    // URL stays one path segment of the route.
                    navController.navigate("WebPage/${Uri.encode(url)}/使用教程")
                }
            }
        }
        waitText("使用教程")
        lateinit var loaded: String
        scenario.onActivity { loaded = shadowOf(find(it.window.decorView)!!).lastLoadedUrl }
        assertEquals(url, loaded)
    }

    /**
     * Depth-first search of the view tree; it returns the first WebView or null, and a null makes
     * the !! above fail the test.
     */
    private fun find(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
}

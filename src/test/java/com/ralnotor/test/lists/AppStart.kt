package com.ralnotor.test.lists

import android.Manifest
import android.app.AppOpsManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralnotor.stubs.StubServers
import com.ralnotor.test.App
import com.ralnotor.test.MainActivity
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.dao.User
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

// Test base: the stand-in API holds 12 uploads of the stored user mengyou (游戏01..游戏12, more than one page of 10)
// and one of another user; MainActivity starts logged in as mengyou and settles on the home tab.
@Config(qualifiers = "w411dp-h2400dp")
abstract class AppStart {
    // Effects resume on the test's main thread (the default unconfined dispatcher would run the login's
    // navigate on the network thread that answered).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())
    protected val app get() = ApplicationProvider.getApplicationContext<App>()
    protected lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun start() {
        // The app's checks for storage access and notifications pass, so no permission screen gets
        // in the way of the flows.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED
        )
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // The active network reports INTERNET, so the app treats itself as online.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        // The servers must be up before the accounts and uploads below are made.
        StubServers.start()
        runBlocking {
            val token = account("mengyou")
            (1..12).forEach { upload("游戏%02d".format(it), "mengyou", token) }
            upload("别人的作品", "other", account("other"))
            // Stored as logged in, so MainActivity starts as mengyou without the login form.
            app.database.userDao().insertUser(User(username = "mengyou", password = "pw123456", usertoken = token, isLoggedIn = true))
        }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitText("最新发布")
    }

    @After
    fun stop() {
        scenario.close()
        StubServers.stop()
    }

    private suspend fun account(name: String): String {
        RalnoTorNetwork.getSign(10000, name, "pw123456", "$name@mail.test")
        return RalnoTorNetwork.getLogin(10000, name, "pw123456").data.usertoken
    }

    private suspend fun upload(name: String, user: String, token: String) =
        RalnoTorNetwork.uploadApk(10000, "$name;10MB", "", user, token, "单机游戏", "简介", "", "", "", "https://pan.example/$name")

    protected fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    protected fun waitGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    protected fun click(text: String): SemanticsNodeInteraction =
        compose.onNode(hasText(text) and hasClickAction()).performClick()

    /**
     * Effects run on the test dispatcher, so the navigation that a click starts is carried out when the test clock next
     * moves: after back(), wait for a text of the screen it returns to (waitUntil advances the clock).
     */
    protected fun back() = compose.onNodeWithContentDescription("返回").performClick()

    /** Scrolls the list until [text] shows (the pages after the first load on the way). */
    protected fun scrollTo(text: String) = compose.waitUntil(10_000) {
        // performScrollToNode throws while no loaded item has the text, so the wait retries until
        // the next page brings it.
        runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
    }

    /** Opens an item and checks that the detail screen shows it. */
    protected fun openDetail(name: String) {
        waitText(name)
        click(name)
        waitText("应用详情")
        // The name is checked again once the detail header shows, to confirm it is this item's
        // detail.
        waitText(name)
    }
}

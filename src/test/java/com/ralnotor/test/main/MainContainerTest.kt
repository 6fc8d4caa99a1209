/*
 * Exercises the main container and its tabs with a logged-in user. setUp grants notifications and
 * all-files access, marks the network online, starts StubServers, then registers and logs in an
 * account over RalnoTorNetwork, sets its profile, uploads three entries into three categories and
 * stores the user in Room as logged in. Only after that is MainActivity launched, so the start
 * screen finds the stored user, logs in again and reaches the tabs; setUp waits for an uploaded
 * title before any test runs. Results are checked on screen and, for profile changes, on the
 * server through getOtherUser.
 */
package com.ralnotor.test.main

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.stubs.StubServers
import com.ralnotor.test.App
import com.ralnotor.test.MainActivity
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.UserMessage
import com.ralnotor.test.dao.User
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

// MainContainerPage and its tabs in MainActivity, started with a stored user, against the API stand-in.
@RunWith(AndroidJUnit4::class)
class MainContainerTest {
    // Effects resume on the test's main thread, where the start screen's login collector navigates.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())
    /**
     * A getter, so each use fetches the Application of the current test run.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        // Granted before launch so any permission check the app makes at start already finds them
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED
        )
        network(online = true)
        StubServers.start()
        // Runs every server call to completion before the activity starts, so the first screens
        // load data that already exists.
        runBlocking {
            RalnoTorNetwork.getSign(10000, "mengyou", "pw123456", "mengyou@mail.test")
            // The token from this login is needed by the profile update and every upload below.
            val token = RalnoTorNetwork.getLogin(10000, "mengyou", "pw123456").data.usertoken
            RalnoTorNetwork.UpdataUser(10000, "mengyou", token, "小萌", "10001", "mengyou@mail.test", "旧签名")
            listOf("像素冒险" to "单机游戏", "星海对战" to "网络游戏", "萌友小品" to "萌友分享").forEach { (name, cls) ->
                RalnoTorNetwork.uploadApk(10000, "$name;12MB", "", "mengyou", token, cls, "简介[标签]", "", "", "", "https://pan.example/$name")
            }
            // The stored password matches the server's, so the start screen's own login succeeds;
            // StartAccountsTest shows a wrong stored password ends on the login form instead.
            app.database.userDao().insertUser(User(username = "mengyou", password = "pw123456", usertoken = token, isLoggedIn = true))
        }
        // The start screen logs the stored user in again and opens Next_layout.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // 星海对战 is one of the uploads above, so seeing it proves the home rows loaded from the
        // server.
        waitText("星海对战")
    }

    @After
    fun tearDown() {
        scenario.close()
        StubServers.stop()
    }

    private fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Replaces the active network's capabilities: INTERNET is added only when online is true, so
     * offline yields a capabilities object with no internet.
     */
    private fun network(online: Boolean) {
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /**
     * Requiring a click action picks the tab itself, since onNode fails when the label also
     * appears as plain text elsewhere.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and hasClickAction()).performClick()

    /**
     * Reads the profile from the server rather than the screen, so assertions check what was
     * actually saved.
     */
    private fun profile() = runBlocking { RalnoTorNetwork.getOtherUser(10000, "mengyou").data }

    @Test
    fun homeShowsRowsAndAnnouncementThenEachTab() {
        listOf("最新发布", "最多喜欢", "高分游戏", "欢迎使用 RalnoTor，上传前请阅读用户协议。").forEach { waitText(it) }
        tab("论坛")
        waitText("此功能正在全力开发中")
        tab("推荐")
        waitText("像素冒险")
        tab("萌友")
        waitText("萌友小品")
        tab("我的")
        waitText("软件设置")
        tab("主页")
        waitText("最新发布")
    }

    @Test
    fun homeOfflineShowsDialog() {
        // Leaves the home tab before dropping the network, so returning to 主页 runs a new check
        // that finds no internet.
        tab("论坛")
        network(online = false)
        tab("主页")
        waitText("断网警告")
    }

    @Test
    fun categoryChipLoadsItsGrid() {
        tab("推荐")
        waitText("像素冒险")
        compose.onNode(hasText("网络游戏") and hasClickAction()).performClick()
        waitText("星海对战")
        // Waiting for 像素冒险 to vanish proves the grid was replaced by the chosen category, not
        // appended to.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("像素冒险").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun jumpToTopShowsAtTheBottomEndOnceScrolled() {
        // Eight more uploads make the grid long enough to scroll; UserMessage.usertoken holds the
        // token from the start screen's login.
        runBlocking {
            (1..8).forEach {
                RalnoTorNetwork.uploadApk(10000, "冒险$it;12MB", "", "mengyou", UserMessage.usertoken, "单机游戏", "简介", "", "", "", "https://pan.example/$it")
            }
        }
        tab("推荐")
        waitText("冒险8")
        // Finds the scrollable list holding 冒险8 and scrolls it to index 8, past the first rows, so
        // 回到顶部 appears.
        compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("冒险8"))).performScrollToIndex(8)
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("回到顶部").fetchSemanticsNodes().isNotEmpty() }
        val button = compose.onNodeWithContentDescription("回到顶部").fetchSemanticsNode().boundsInRoot.center
        val root = compose.onRoot().fetchSemanticsNode().boundsInRoot.center
        // A centre right of and below the root's centre places the button in the bottom-end
        // quarter; the message prints its position on failure.
        assertTrue("$button", button.x > root.x && button.y > root.y)
    }

    @Test
    fun mineShowsProfileAndSavesSignature() {
        tab("我的")
        waitText("小萌")
        waitText("账号: mengyou")
        compose.onNodeWithText("旧签名").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("新签名")
        compose.onNodeWithText("确定").performClick()
        waitText("新签名")
        assertEquals("新签名", profile().signature)
    }

    @Test
    fun mineRefusesEmptyNickname() {
        tab("我的")
        waitText("小萌")
        compose.onNodeWithText("小萌").performClick()
        // Only 邮箱 and QQ are filled, so the form still lacks a nickname: the dialog must stay open
        // and the server nickname stay 小萌.
        compose.onNodeWithText("邮箱").performTextInput("new@mail.test")
        compose.onNodeWithText("QQ").performTextInput("20002")
        compose.onNodeWithText("确定").performClick()
        waitText("未输入")
        compose.onNodeWithText("修改个人信息").assertExists()
        assertEquals("小萌", profile().nickname)
    }

    @Test
    fun avatarUploadEndsWithTheNewAvatar() {
        tab("我的")
        waitText("小萌")
        compose.onNodeWithContentDescription("头像").performClick()
        // The content is irrelevant; the picker only needs an existing file to return.
        val image = File(app.cacheDir, "avatar.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Takes started activities one by one until the ACTION_GET_CONTENT request, then answers
        // it with the file's Uri the way a picker would.
        scenario.onActivity { activity ->
            val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .first { it.intent.action == Intent.ACTION_GET_CONTENT }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        // The avatar counts as uploaded once the profile's usertx starts with this image base URL
        // plus img/.
        val host = System.getProperty("ralnotor.image.url") + "img/"
        // The upload's result reaches the page through the main looper, which waitForIdle runs.
        compose.waitUntil(10_000) {
            // Runs the main looper on every poll so the upload result can reach the page before
            // the server profile is read again.
            compose.waitForIdle()
            profile().usertx.startsWith(host)
        }
    }
}

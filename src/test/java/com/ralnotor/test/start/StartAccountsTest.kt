/*
 * Covers the start screen and the account flows. setUp makes storage and notifications available,
 * starts StubServers and clears UserMessage's username and token, which are shared state that
 * would otherwise carry over between tests. Each test seeds the server with accounts and Room with
 * stored users directly, launches MainActivity, drives the login, register, reset and settings
 * forms through their labelled text fields, and checks the outcome on the server through canLogIn,
 * in Room through users, or in UserMessage.
 */
package com.ralnotor.test.start

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.stubs.StubServers
import com.ralnotor.test.App
import com.ralnotor.test.MainActivity
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.UserMessage
import com.ralnotor.test.dao.User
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
import org.robolectric.shadows.ShadowEnvironment

// The start and the accounts, through MainActivity against the API stand-in.
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class StartAccountsTest {
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())
    private val app get() = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun setUp() {
        ShadowEnvironment.addExternalDir("external")
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.applicationInfo.uid, context.packageName, AppOpsManager.MODE_ALLOWED
        )
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        StubServers.start()
        // Without this reset a token left by an earlier test could satisfy or break the token
        // assertions below.
        UserMessage.username = ""
        UserMessage.usertoken = ""
    }

    @After
    fun tearDown() = StubServers.stop()

    private fun register(user: String, pass: String) =
        runBlocking { RalnoTorNetwork.getSign(10000, user, pass, "$user@mail.test") }

    /**
     * Asks the server directly; code 200 means it accepts the pair.
     */
    private fun canLogIn(user: String, pass: String) = runBlocking { RalnoTorNetwork.getLogin(10000, user, pass).code == 200 }

    private fun users() = runBlocking { app.database.userDao().getAllUsers() }

    private fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    // The text field whose label reads [label].
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasAnyDescendant(hasText(label)), useUnmergedTree = true)

    /**
     * performTextInput appends, so a field that already holds text must be cleared first.
     */
    private fun type(label: String, text: String) = field(label).performTextInput(text)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    // Next_layout shows the bottom tabs.
    private fun waitNext() = waitText("我的")

    @Test
    fun firstStartWithoutStoredUserOpensLogin() {
        ActivityScenario.launch(MainActivity::class.java)
        waitText("登陆萌宅")
        // Reaching the login form must not write any user row.
        assertTrue(users().isEmpty())
    }

    @Test
    fun loginWithRegisteredAccountOpensNextAndStoresUser() {
        register("alice", "secret1")
        ActivityScenario.launch(MainActivity::class.java)
        waitText("登陆萌宅")
        type("账号", "alice")
        type("密码", "secret1")
        click("登陆萌宅")
        waitNext()
        // The Room row is written separately from the navigation, so it is polled for rather than
        // read at once.
        compose.waitUntil(10_000) { users().isNotEmpty() }
        val user = users().single()
        // The stored token must equal UserMessage.usertoken, showing the login wrote the same
        // token to both.
        assertEquals(listOf("alice", "secret1", UserMessage.usertoken), listOf(user.username, user.password, user.usertoken))
        assertTrue(user.isLoggedIn)
    }

    @Test
    fun restartWithStoredUserLogsInByItself() {
        register("bob", "pw-bob")
        // A stale token "old" is stored; the app must log in again with the password and replace
        // it, as the check after launch shows.
        runBlocking { app.database.userDao().insertUser(User(username = "bob", password = "pw-bob", usertoken = "old", isLoggedIn = true)) }
        ActivityScenario.launch(MainActivity::class.java)
        waitNext()
        assertEquals("bob", UserMessage.username)
        assertTrue(UserMessage.usertoken.isNotEmpty() && UserMessage.usertoken != "old")
    }

    @Test
    fun storedUserWithStalePasswordIsSentToLogin() {
        register("bob", "new-pw")
        // The stored password no longer matches the server's, so the automatic login fails, the
        // login form shows and no token is set.
        runBlocking { app.database.userDao().insertUser(User(username = "bob", password = "old-pw", isLoggedIn = true)) }
        ActivityScenario.launch(MainActivity::class.java)
        waitText("登陆萌宅")
        assertEquals("", UserMessage.usertoken)
    }

    @Test
    fun registerChecksTheFormThenCreatesTheAccount() {
        ActivityScenario.launch(MainActivity::class.java)
        waitText("登陆萌宅")
        click("注册账号")
        waitText("电子邮箱")
        type("账号", "carol")
        type("密码", "pw-carol")
        type("确认密码", "pw-typo")
        type("电子邮箱", "carol@mail.test")
        click("注册")
        waitText("两次密码不一致")
        // A mismatch must stop before the request, so no account exists yet.
        assertTrue(!canLogIn("carol", "pw-carol"))
        // After the mismatch the confirm field's label reads 两次密码不一致, so it is found by that label
        // and cleared before retyping.
        field("两次密码不一致").performTextClearance()
        type("两次密码不一致", "pw-carol")
        click("注册")
        compose.waitUntil(10_000) { canLogIn("carol", "pw-carol") }
    }

    @Test
    fun forgotPasswordMailsACodeThenANewPassword() {
        register("dave", "forgotten")
        ActivityScenario.launch(MainActivity::class.java)
        waitText("登陆萌宅")
        click("忘记密码")
        waitText("获取验证码")
        type("学号", "dave")
        click("获取验证码")
        // StubServers keeps each mail sent to an address; the code is the text after the
        // full-width colon.
        compose.waitUntil(10_000) { StubServers.mailTo("dave@mail.test").isNotEmpty() }
        type("验证码", StubServers.mailTo("dave@mail.test").single().substringAfter("："))
        click("登录")
        // The second mail carries the new password, read the same way.
        compose.waitUntil(10_000) { StubServers.mailTo("dave@mail.test").size == 2 }
        assertTrue(canLogIn("dave", StubServers.mailTo("dave@mail.test")[1].substringAfter("：")))
        // The old password must stop working once the reset is done.
        assertTrue(!canLogIn("dave", "forgotten"))
    }

    @Test
    fun settingsChangesPasswordAndLogsOut() {
        register("erin", "pw-1")
        runBlocking { app.database.userDao().insertUser(User(username = "erin", password = "pw-1", isLoggedIn = true)) }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitNext()
        compose.onNode(hasText("我的") and hasClickAction()).performClick()
        waitText("软件设置")
        // Scrolls first because on the Mine tab the settings row can lie below the visible area.
        compose.onNodeWithText("软件设置").performScrollTo().performClick()
        waitText("修改密码")
        click("修改密码")
        type("旧密码", "pw-1")
        type("新密码", "pw-2")
        click("确认")
        compose.waitUntil(10_000) { canLogIn("erin", "pw-2") }
        click("确定")
        click("退出账号")
        // Logging out deletes the stored user.
        compose.waitUntil(10_000) { users().isEmpty() }
        // finishAffinity closes the app's task.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}

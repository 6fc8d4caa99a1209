package com.ralnotor.test.upload

import android.Manifest
import android.app.AppOpsManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.stubs.StubServers
import com.ralnotor.test.ApkMessageUpload
import com.ralnotor.test.App
import com.ralnotor.test.MainActivity
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.dao.User
import com.ralnotor.test.ui.MainPage.All
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

// Modify from the app's start: the non-admin mengyou opens his app 星际矿工 from the home list, edits its name and
// second screenshot, saves, and goes back to its detail screen; the API and image host are the stand-ins.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class ModifyTest {
    // Effects resume on the test thread (the default unconfined dispatcher resumes collectors on the emitter's thread).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    @After
    fun tearDown() = StubServers.stop()

    private fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun editedNameAndScreenshotShowOnTheDetailScreen() {
        val app = ApplicationProvider.getApplicationContext<App>()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED
        )
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        StubServers.start()
        PickedFiles.register()
        All.isAdmin = false
        val image = System.getProperty("ralnotor.api.url") + "static/"
        val shots = listOf("${image}111111.png", "${image}222222.png", "${image}333333.png")
        runBlocking {
            RalnoTorNetwork.getSign(10000, "mengyou", "pw123456", "mengyou@mail.test")
            val token = RalnoTorNetwork.getLogin(10000, "mengyou", "pw123456").data.usertoken
            RalnoTorNetwork.uploadApk(10000, "星际矿工;2.93 KB", "${image}000000.png", "mengyou", token, "单机游戏", "挖矿[休闲]",
                shots[0], shots[1], shots[2], "miner.zip1700000000")
            app.database.userDao().insertUser(User(username = "mengyou", password = "pw123456", usertoken = token, isLoggedIn = true))
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitText("星际矿工")
        compose.onAllNodes(hasText("星际矿工") and hasClickAction())[0].performClick()
        waitText("应用介绍")
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithContentDescription("编辑").assertExists() }.isSuccess }
        compose.onNodeWithContentDescription("编辑").performClick()

        waitText("修改项目")
        compose.onNodeWithText("请选择你的分类类型:").assertDoesNotExist()
        compose.onNode(hasSetTextAction() and hasText("应用名称*")).apply { performTextClearance(); performTextInput("星际矿工2") }
        compose.onAllNodesWithText("选择")[1].performClick()
        scenario.onActivity { PickedFiles.answer(it, "new-shot.png", byteArrayOf(1, 2, 3)) }
        compose.waitUntil(10_000) { ApkMessageUpload.publicApkScreen[1].startsWith(System.getProperty("ralnotor.image.url")!!) }
        compose.onNodeWithText("保存修改", useUnmergedTree = true).performClick()

        compose.waitUntil(20_000) { runBlocking { RalnoTorNetwork.getApk(10000, 1) }.data.apkname == "星际矿工2;2.93 KB" }
        val edited = runBlocking { RalnoTorNetwork.getApk(10000, 1) }.data
        assertEquals("萌友分享", edited.classname)
        assertEquals("挖矿[休闲]", edited.introduce)
        assertEquals(listOf(shots[0], ApkMessageUpload.publicApkScreen[1], shots[2]), edited.apkscreen)

        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitText("应用介绍")
        waitText("星际矿工2")
        scenario.close()
    }
}

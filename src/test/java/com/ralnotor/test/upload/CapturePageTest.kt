package com.ralnotor.test.upload

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.stubs.StubServers
import com.ralnotor.test.App
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.ViewModel.UploadViewModel
import com.ralnotor.test.dao.User
import com.ralnotor.test.ui.MainPage.All
import com.ralnotor.test.ui.layout.CapturePage
import com.ralnotor.test.ui.view.ProjectRepository
import com.ralnotor.test.ui.view.ProjectViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// CapturePage ("upload") hosted with the app's view models, logged in as the non-admin mengyou; the API, image host and
// chunked-upload API are the stand-ins, files come from the picker (PickedFiles).
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w1200dp-h2400dp")
class CapturePageTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private val uploads = UploadViewModel()

    @Before
    fun setUp() {
        StubServers.start()
        PickedFiles.register()
        All.isAdmin = false
        runBlocking {
            RalnoTorNetwork.getSign(10000, "mengyou", "pw123456", "mengyou@mail.test")
            val token = RalnoTorNetwork.getLogin(10000, "mengyou", "pw123456").data.usertoken
            (compose.activity.application as App).database.userDao()
                .insertUser(User(username = "mengyou", password = "pw123456", usertoken = token, isLoggedIn = true))
        }
        compose.setContent { CapturePage(rememberNavController(), ProjectViewModel(ProjectRepository()), uploads) }
    }

    @After
    fun tearDown() = StubServers.stop()

    private fun pick(button: String, name: String, bytes: ByteArray = name.toByteArray()) {
        compose.onNodeWithText(button).performClick()
        PickedFiles.answer(compose.activity, name, bytes)
    }

    private fun shared() = runBlocking { RalnoTorNetwork.getProject(10000, "萌友分享", 1, "10").data }

    @Test
    fun uploadedAppIsInTheSharedCategoryWithItsImages() {
        compose.onNodeWithText("请选择你的分类类型:").assertDoesNotExist()
        pick("上传游戏图标", "icon.png")
        (1..3).forEach { pick("上传游戏详情图$it", "shot$it.png") }
        compose.onNode(hasSetTextAction() and hasText("应用名称")).performTextInput("星际矿工")
        compose.onNode(hasSetTextAction() and hasText("应用详情")).performTextInput("挖矿")
        compose.onNode(hasSetTextAction() and hasText("输入标签")).performTextInput("休闲")
        compose.onNodeWithText("添加").performClick()
        pick("选择文件", "miner.zip", ByteArray(3000) { it.toByte() })
        compose.waitUntil(10_000) { uploads.imageStates.take(4).all { it.imageUrl != null } }

        compose.onNodeWithText("添加项目", useUnmergedTree = true).performClick()

        compose.waitUntil(20_000) { shared().isNotEmpty() }
        val app = runBlocking { RalnoTorNetwork.getApk(10000, shared().single().id) }.data
        assertEquals("星际矿工;2.93 KB", app.apkname)
        assertEquals("挖矿[休闲]", app.introduce)
        assertEquals(uploads.imageStates[0].imageUrl, app.apkicon)
        assertEquals((1..3).map { uploads.imageStates[it].imageUrl }, app.apkscreen)
        assertTrue(app.apkdownurl.startsWith("miner.zip"))
    }

    @Test
    fun submitWithoutFileDoesNothingAndMissingNameIsRefused() {
        compose.onNodeWithText("添加项目", useUnmergedTree = true).performClick()
        pick("选择文件", "miner.zip")
        compose.waitForIdle()
        compose.onNodeWithText("文件上传").assertDoesNotExist()

        compose.onNode(hasSetTextAction() and hasText("应用详情")).performTextInput("挖矿")
        compose.onNodeWithText("添加项目", useUnmergedTree = true).performClick()

        compose.waitUntil(20_000) { compose.onAllNodesWithText("需要应用名称").fetchSemanticsNodes().isNotEmpty() }
        assertTrue(shared().isEmpty())
    }
}

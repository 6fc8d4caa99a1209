/*
 * Drives the app detail screen end to end under Robolectric. Each test starts StubServers, creates
 * an uploader account and a second account through RalnoTorNetwork, uploads one app as the
 * uploader, and stores the second account as the logged-in User. It then launches MainActivity and
 * taps the app in the home list. setUp makes the device report an internet connection, all-files
 * access and the notification permission, and resets the global flags the screen reads. The tests
 * check the details, ratings, comments, favorites and download tasks, reading Room databases
 * directly where the UI alone cannot show the result.
 */
package com.ralnotor.test.detail

import android.Manifest
import android.app.AppOpsManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.stubs.StubServers
import com.ralnotor.test.ApkMessageUpload
import com.ralnotor.test.App
import com.ralnotor.test.CommentSortManager
import com.ralnotor.test.MainActivity
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.Network.upload.UploadManager
import com.ralnotor.test.ProjectDetail
import com.ralnotor.test.UserMessage
import com.ralnotor.test.dao.DownDatabase
import com.ralnotor.test.dao.FavoriteCategory
import com.ralnotor.test.dao.FavoriteDatabase
import com.ralnotor.test.dao.TaskStatus
import com.ralnotor.test.dao.User
import com.ralnotor.test.download.DownloadTestSupport
import com.ralnotor.test.ui.MainPage.All
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

// The app detail screen (download/{id}/{name}) from the app's start: alice has uploaded 星海探险, MainActivity starts
// logged in as bob (stored user) and bob opens the app from the home list; the API and parser are the stand-ins.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h2400dp")
class AppDetailTest {
    // Effects resume on the test thread (the default unconfined dispatcher resumes collectors on the emitter's thread).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())
    /**
     * A getter, so each use fetches the application context of the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private val name = "星海探险"

    @Before
    fun setUp() {
        // Without NET_CAPABILITY_INTERNET on the active network, code that checks connectivity
        // would treat the device as offline.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        // MODE_ALLOWED for MANAGE_EXTERNAL_STORAGE lets all-files access checks pass for this
        // package's uid.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_ALLOWED
        )
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        StubServers.start()
        // These flags are global state held on objects, so each test starts from the same values:
        // no admin, sort type "1", and both comment dialogs closed.
        All.isAdmin = false
        CommentSortManager.switchSortType("1")
        ProjectDetail.isShowDialogComment = false
        ProjectDetail.isShowDialogCommentReply = false
    }

    @After
    fun tearDown() {
        // Guards against a test that fails before open() has launched the activity.
        if (::scenario.isInitialized) scenario.close()
        StubServers.stop()
    }

    /**
     * Registers the user, then logs in with the same password and returns the session token that
     * later calls need.
     */
    private suspend fun account(user: String): String {
        RalnoTorNetwork.getSign(10000, user, "pw123456", "$user@mail.test")
        return RalnoTorNetwork.getLogin(10000, user, "pw123456").data.usertoken
    }

    /**
     * Polls for up to 10 seconds until at least one node shows the text. It fails with a timeout
     * if none appears.
     */
    private fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitDescription(description: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

    /** alice uploads the app (download link [link]); the app starts as bob, who opens it from the home list. */
    private fun open(link: String = "https://pan.example/none") {
        runBlocking {
            // The name field joins name and size with a semicolon, "星海探险;12.5MB", and the intro
            // carries bracketed tags. The first test checks that these show as the name, the size
            // 12.5MB, and the tags 动作 and 冒险.
            RalnoTorNetwork.uploadApk(10000, "$name;12.5MB", "", "alice", account("alice"), "单机游戏", "一款太空冒险游戏[动作][冒险]", "", "", "", link)
            app.database.userDao().insertUser(User(username = "bob", password = "pw123456", usertoken = account("bob"), isLoggedIn = true))
        }
        // The upload and the stored user are finished inside runBlocking before launch, so
        // MainActivity starts with the second account already logged in.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitText(name)
        // Several nodes may carry the name, so the first one that also has a click action is
        // tapped.
        compose.onAllNodes(hasText(name) and hasClickAction())[0].performClick()
        waitText("应用介绍")
    }

    /**
     * The y position in root coordinates; a smaller y means higher on the screen, which the
     * ordering checks rely on.
     */
    private fun y(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    /**
     * Opens the comment dialog, replaces the text of its editable field and sends it. onNode fails
     * if more than one editable field matches.
     */
    private fun comment(text: String) {
        compose.onNodeWithText("写评论").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.onNodeWithText("发送").performClick()
    }

    @Test
    fun showsTheAppAndTheEditIconOnlyForTheUploaderOrAnAdmin() {
        open()
        // The header counts the uploader's works and fans: one upload and no fans.
        waitText("作品 1  粉丝 0")
        listOf(name, "单机游戏", "12.5MB", "0.0", "下载次数", "一款太空冒险游戏", "动作", "冒险", "alice")
            .forEach { waitText(it) }
        // Besides the text on screen, the parsed name and size must also be published in
        // ApkMessageUpload.
        assertEquals(name, ApkMessageUpload.publicApkName)
        assertEquals("12.5MB", ApkMessageUpload.publicApkSize)

        // The edit icon follows state changes live. It is absent for a plain user, appears once
        // isAdmin is true, disappears again when isAdmin is false, and appears when the current
        // username equals the uploader's.
        compose.onNodeWithContentDescription("编辑").assertDoesNotExist()
        All.isAdmin = true
        waitDescription("编辑")
        All.isAdmin = false
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("编辑").fetchSemanticsNodes().isEmpty() }
        UserMessage.username = "alice"
        waitDescription("编辑")
    }

    @Test
    fun ratingChangesTheSummary() {
        open()
        compose.onNodeWithText("评论").performClick()
        waitText("0人评分")
        // Tapping the fourth star records one rating, so the count goes from 0 to 1 and the
        // average shows 4.0.
        compose.onNodeWithContentDescription("4星").performClick()
        waitText("1人评分")
        compose.onNodeWithText("4.0").assertExists()
    }

    // At 411dp wide the comment dialog's text field gets its layout re-requested on every pass under Robolectric (the text
    // context menu's onGloballyPositioned writes), so Compose never gets idle; at Robolectric's default width it settles.
    @Config(qualifiers = "w320dp-h2400dp")
    @Test
    fun commentsArePostedRepliedLikedAndSorted() {
        open()
        compose.onNodeWithText("评论").performClick()
        waitText("暂无评论")

        // An empty comment is refused: the dialog stays and nothing is listed.
        comment("   ")
        compose.onNodeWithText("发表评论").assertExists()
        compose.onNodeWithText("取消").performClick()
        waitText("暂无评论")

        comment("第一条评论")
        waitText("第一条评论")
        comment("第二条评论")
        waitText("第二条评论")
        // In the default sort, newer comments are listed above older ones, so the second comment
        // has the smaller y.
        assertTrue(y("第二条评论") < y("第一条评论"))

        // Index 1 is the second like button from the top. It belongs to the first comment, which
        // is listed lower; after liking, its description becomes 取消点赞.
        compose.onAllNodesWithContentDescription("点赞")[1].performClick()
        waitDescription("取消点赞")
        compose.onNodeWithText("最热").performClick()
        // runCatching keeps polling while a node is missing or duplicated during the re-sort. The
        // wait ends once the liked comment sits above the other.
        compose.waitUntil(10_000) { runCatching { y("第一条评论") < y("第二条评论") }.getOrDefault(false) }

        // After the re-sort, the first 回复 belongs to the liked comment, which is now on top. Its
        // reply count appears and expands to show the reply text.
        compose.onAllNodesWithText("回复")[0].performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("说得对")
        compose.onNodeWithText("发送").performClick()
        waitText("查看1条回复")
        compose.onNodeWithText("查看1条回复").performClick()
        waitText("说得对")
    }

    @Test
    fun favouritesIntoACategoryAndUnfavourites() {
        val db = FavoriteDatabase.getInstance(app)
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        // The favorites database is cleared first, so 太空游戏 is the only custom category. The row id
        // returned by insertCategory is used as its category id.
        val category = runBlocking { db.categoryDao().insertCategory(FavoriteCategory(categoryName = "太空游戏")) }.toInt()
        open()

        compose.onNodeWithContentDescription("收藏").performClick()
        waitText("太空游戏")
        // The category picker lists both the custom category and the default 我的收藏.
        waitText("我的收藏")
        compose.onNodeWithText("太空游戏").performClick()
        waitDescription("取消收藏")
        val games = runBlocking { db.gameDao().getGamesByCategoryId(category).first() }
        // substringBefore drops anything after a semicolon, such as a size suffix, before
        // comparing names.
        assertEquals(listOf(name), games.map { it.apkname.substringBefore(";") })

        compose.onNodeWithContentDescription("取消收藏").performClick()
        waitDescription("收藏")
        assertTrue(runBlocking { db.gameDao().getGamesByCategoryId(category).first() }.isEmpty())
    }

    @Test
    fun downloadButtonCreatesADownloadTask() {
        DownloadTestSupport.initWorkManager()
        // WorkManager is set up for the test first, and the download database starts empty, so
        // single() below sees only this task.
        runBlocking(Dispatchers.IO) { DownDatabase.getInstance(app).clearAllTables() }
        val bytes = ByteArray(2048) { it.toByte() }
        val link = runBlocking {
            val uploads = UploadManager(app)
            // Uploads the 2048 bytes in chunks under star.apk and asks for that file's download
            // URL, which becomes the app's link.
            uploads.uploadFileInChunks(Uri.EMPTY, "star.apk", "apk", { bytes.inputStream() }, bytes.size.toLong()) {}.getOrThrow()
            uploads.getFileDownloadUrl("star.apk").getOrThrow()
        }
        open(link)

        compose.onNodeWithText("下载").performClick()
        val dao = DownDatabase.getInstance(app).downloadDao()
        compose.waitUntil(10_000) { runBlocking { dao.getAllTasksOnce() }.any { it.fileName == name } }
        // The task's URL must start with the upload server address from the system property
        // ralnotor.upload.url, which shows the uploaded link was used.
        assertTrue(runBlocking { dao.getAllTasksOnce() }.single().url.startsWith(System.getProperty("ralnotor.upload.url")!!))
    }

    // An app uploaded in the app stores the uploaded file's name: 下载 asks the upload API for its link first.
    @Test
    fun downloadOfAnUploadedFileNameEndsReadyToInstall() {
        DownloadTestSupport.initWorkManager()
        runBlocking(Dispatchers.IO) { DownDatabase.getInstance(app).clearAllTables() }
        // The link passed to open() is this bare file name, not a URL.
        val fileName = "penguin.zip1797134968"
        // The zip holds one apk entry of 1,200,000 bytes. The test waits until the finished
        // archive has been parsed and the task reaches READY_INSTALL.
        val archive = DownloadTestSupport.zip("penguin.apk" to ByteArray(1_200_000) { (it % 7).toByte() })
        runBlocking {
            UploadManager(app).uploadFileInChunks(Uri.EMPTY, fileName, "application/zip", { archive.inputStream() }, archive.size.toLong()) {}.getOrThrow()
        }
        open(fileName)

        compose.onNodeWithText("下载").performClick()
        val dao = DownDatabase.getInstance(app).downloadDao()
        compose.waitUntil(10_000) { runBlocking { dao.getAllTasksOnce() }.isNotEmpty() }
        // The parse of the finished download is started by DownloadViewModel on the main looper.
        DownloadTestSupport.waitFor { runBlocking { dao.getAllTasksOnce() }.any { it.status == TaskStatus.READY_INSTALL } }
    }
}

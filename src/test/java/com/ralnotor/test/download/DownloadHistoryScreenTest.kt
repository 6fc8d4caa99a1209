/*
 * Drives DownloadHistoryScreen inside MainActivity against rows written straight into the download
 * repository, then checks the grouped list, the install intent, the resume of a failed download
 * and deletion. Each test clears the task table, sets up a synchronous test WorkManager and
 * replaces the activity's content with the screen alone. add() writes rows, show() scrolls to
 * them, and button() ties a label to the row of one task; status() reads a row back and gives null
 * once it is deleted.
 */
package com.ralnotor.test.download

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.rememberNavController
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkManager
import com.ralnotor.stubs.StubServers
import com.ralnotor.test.MainActivity
import com.ralnotor.test.Network.download.DownloadRepository
import com.ralnotor.test.Network.download.DownloadViewModel
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus
import com.ralnotor.test.download.DownloadTestSupport.app
import com.ralnotor.test.ui.MainPage.DownloadHistoryScreen
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

// DownloadHistoryScreen in the app's MainActivity, with the activity's (Hilt) DownloadViewModel.
@RunWith(AndroidJUnit4::class)
class DownloadHistoryScreenTest {
    /**
     * Not annotated as a rule on its own: the chain below applies it inside the StubServers
     * resource, so the activity this rule launches comes up only after the servers have started.
     */
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = StubServers.start()
    }).around(composeRule)

    private lateinit var repository: DownloadRepository
    private lateinit var dir: File

    @Before
    fun setUp() {
        DownloadTestSupport.initWorkManager()
        repository = DownloadTestSupport.freshRepository()
        dir = File(app.filesDir, "history").apply { mkdirs() }
        composeRule.runOnUiThread { composeRule.activity.setContent { DownloadHistoryScreen(rememberNavController()) } }
    }

    @After
    fun tearDown() = StubServers.stop()

    /**
     * Each name gives its own URL, so no two rows collide on the URL that safeAddTask checks. Only
     * with withFile is a 100-byte file written; parsedApkPath then defaults to that path, else to
     * null, and an explicit value wins: add("ui-pc.zip", READY_INSTALL, withFile = true,
     * parsedApkPath = "pc") stores "pc".
     */
    private fun add(name: String, status: TaskStatus, withFile: Boolean = false, parsedApkPath: String? = null): DownloadTask {
        val file = File(dir, name).apply { if (withFile) writeBytes(ByteArray(100) { 1 }) }
        return runBlocking {
            repository.safeAddTask(DownloadTask(url = "http://127.0.0.1/$name", fileName = name, filePath = file.path,
                status = status, parsedApkPath = parsedApkPath ?: file.path.takeIf { withFile }))
        }
    }

    private fun show(text: String) {
        // The list may not be composed yet or may not hold the item; runCatching turns a failed
        // scroll into another try until the 10 s limit.
        composeRule.waitUntil(10_000) { runCatching { composeRule.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess }
        composeRule.onNodeWithText(text).assertIsDisplayed()
    }

    /**
     * Several rows carry the same label, so the sibling match picks the one in the row whose text
     * is taskName.
     */
    private fun button(label: String, taskName: String): SemanticsMatcher = hasText(label) and hasAnySibling(hasText(taskName))

    private fun status(task: DownloadTask) = runBlocking { repository.getTaskById(task.id) }?.status

    @Test
    fun listsEachGroupAndInstallsAReadyApk() {
        add("ui-new", TaskStatus.DOWNLOADING)
        add("ui-pending.zip", TaskStatus.PENDING_PARSE)
        add("ui-parsing.zip", TaskStatus.PARSING)
        val apk = add("ui-ready.apk", TaskStatus.READY_INSTALL, withFile = true)
        add("ui-pc.zip", TaskStatus.READY_INSTALL, withFile = true, parsedApkPath = "pc")
        add("ui-failed.apk", TaskStatus.FAILED)
        add("ui-parsefailed.zip", TaskStatus.PARSE_FAILED)

        // Headers carry their counts: both READY_INSTALL rows count under 可安装应用, including
        // ui-pc.zip, whose parsedApkPath is "pc" and which the next line checks has no 安装 button.
        listOf("正在下载任务", "ui-new", "等待解析任务 (1)", "ui-pending.zip", "正在解析任务 (1)", "ui-parsing.zip",
            "可安装应用 (2)", "ui-ready.apk", "ui-pc.zip", "其他 任务 (2)", "ui-failed.apk", "ui-parsefailed.zip").forEach(::show)
        composeRule.onNode(button("安装", "ui-pc.zip")).assertDoesNotExist()

        show("ui-ready.apk")
        composeRule.onNode(button("安装", "ui-ready.apk")).performClick()
        // Robolectric records the started intent instead of launching it; the checks expect a
        // content URI from the app's file provider whose last segment is the APK's file name.
        val intent = shadowOf(composeRule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.ralnotor.test.fileprovider", intent.data!!.authority)
        assertEquals(apk.fileName, intent.data!!.lastPathSegment)
    }

    @Test
    fun failingServerMarksTheTaskFailedAndTheScreenOffersResume() {
        // Scoped to the activity, so this is the same view model the screen reads.
        val viewModel = ViewModelProvider(composeRule.activity)[DownloadViewModel::class.java]
        val url = System.getProperty("ralnotor.upload.url") + "files/no-such-key"
        viewModel.startDownload(DownloadTask(url = url, fileName = "ui-broken.apk", filePath = File(dir, "ui-broken.apk").path, status = TaskStatus.DOWNLOADING))
        composeRule.waitUntil(10_000) { DownloadTestSupport.taskByUrl(url)?.status == TaskStatus.FAILED }
        val task = DownloadTestSupport.taskByUrl(url)!!
        val attempts = { WorkManager.getInstance(app).getWorkInfosByTag("download_${task.id}").get() }
        composeRule.waitUntil(10_000) { attempts().all { it.state.isFinished } } // the worker lingers to clear its notification

        show("下载失败 NoSuchKey")
        composeRule.onNode(button("继续下载", "ui-broken.apk")).performClick()

        // The click enqueues a second run under the same tag; once both have finished, the missing
        // key still leaves the task FAILED.
        composeRule.waitUntil(10_000) { attempts().size == 2 && attempts().all { it.state.isFinished } }
        assertEquals(TaskStatus.FAILED, status(task))
    }

    @Test
    fun deleteRemovesTheFileAndTheRow() {
        val task = add("ui-delete.apk", TaskStatus.READY_INSTALL, withFile = true)

        show("ui-delete.apk")
        composeRule.onNode(button("删除", "ui-delete.apk")).performClick()

        // Both the file and the row must go; status() returns null once getTaskById finds nothing.
        composeRule.waitUntil(10_000) { !File(task.filePath).exists() && status(task) == null }
    }
}

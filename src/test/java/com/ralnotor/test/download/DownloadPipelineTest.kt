/*
 * Runs whole downloads of files uploaded to StubServers, from startDownload or resumeDownload
 * through WorkManager to the row's final status and the bytes on disk. setUp starts the servers,
 * clears the task table and builds one DownloadViewModel from the module providers, with a single
 * WorkManager shared by the view model and the download manager. Tests start work with start() and
 * poll the database through waitFor/waitForTask, which also run the main looper; tearDown cancels
 * the view model's scope before stopping the servers.
 */
package com.ralnotor.test.download

import androidx.lifecycle.viewModelScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.ralnotor.stubs.StubServers
import com.ralnotor.test.Network.download.DownloadRepository
import com.ralnotor.test.Network.download.DownloadViewModel
import com.ralnotor.test.Network.download.FileParserModule
import com.ralnotor.test.dao.AppModule
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus
import com.ralnotor.test.download.DownloadTestSupport.app
import com.ralnotor.test.download.DownloadTestSupport.serve
import com.ralnotor.test.download.DownloadTestSupport.waitFor
import com.ralnotor.test.download.DownloadTestSupport.waitForTask
import com.ralnotor.test.download.DownloadTestSupport.zip
import java.io.File
import java.net.ServerSocket
import kotlin.random.Random
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

// Downloads from the stand-ins through DownloadViewModel, wired as AppModule/FileParserModule wire it.
@RunWith(AndroidJUnit4::class)
class DownloadPipelineTest {
    private val apkType = "application/vnd.android.package-archive"
    private lateinit var viewModel: DownloadViewModel
    private lateinit var repository: DownloadRepository
    private lateinit var dir: File

    @Before
    fun setUp() {
        // The servers must be up before any test calls serve(), which uploads to them.
        StubServers.start()
        DownloadTestSupport.initWorkManager()
        repository = DownloadTestSupport.freshRepository()
        val workManager = AppModule.provideDownloadWorkManager(app)
        viewModel = DownloadViewModel(
            repository, AppModule.provideDownloadManager(app, repository, workManager),
            FileParserModule.provideFileParser(app, repository), workManager
        )
        dir = File(app.filesDir, "downloads").apply { mkdirs() }
    }

    @After
    fun tearDown() {
        // Nothing owns this view model to clear it, so its scope is cancelled here to end its
        // coroutines before the servers go away.
        viewModel.viewModelScope.cancel()
        StubServers.stop()
    }

    private fun start(url: String, name: String) =
        viewModel.startDownload(DownloadTask(url = url, fileName = name, filePath = File(dir, name).path, status = TaskStatus.DOWNLOADING))

    @Test
    fun apkDownloadEndsReadyToInstallWithItsBytesOnDisk() {
        // A seeded Random gives the same 300 000 bytes on every run.
        val bytes = Random(1).nextBytes(300_000)
        val url = serve("p1.apk", apkType, bytes)

        start(url, "p1.apk")

        val done = waitForTask(url) { it.status == TaskStatus.READY_INSTALL }
        assertEquals(File(dir, "p1.apk").absolutePath, done.filePath)
        // For a plain APK the parsed path is the downloaded file itself.
        assertEquals(done.filePath, done.parsedApkPath)
        assertArrayEquals(bytes, File(done.filePath).readBytes())
    }

    @Test
    fun archivesAreParsedToTheirApkOrToAPcPackage() {
        // Three archives started back to back: one whose APK is 1 200 000 bytes, over the 1 MB
        // limit, so it is extracted; one with no APK, which ends as a PC package; and one whose 1
        // 000-byte APK fails the parse.
        val apk = ByteArray(1_200_000) { (it % 7).toByte() }
        val gameUrl = serve("p2-game.zip", "application/zip", zip("game/app.apk" to apk, "readme.txt" to "hi".toByteArray()))
        val docsUrl = serve("p2-docs.zip", "application/zip", zip("docs/a.txt" to "hello".toByteArray()))
        val smallUrl = serve("p2-small.zip", "application/zip", zip("small.apk" to ByteArray(1_000)))

        start(smallUrl, "p2-small.zip")
        start(gameUrl, "p2-game.zip")
        start(docsUrl, "p2-docs.zip")

        val game = waitForTask(gameUrl) { it.status == TaskStatus.READY_INSTALL && it.fileType == "APK" }
        assertTrue(game.parsedApkPath!!.endsWith("/game/app.apk"))
        // filePath now names the extracted APK, not the archive, so its bytes match the entry.
        assertArrayEquals(apk, File(game.filePath).readBytes())
        waitFor { !File(dir, "p2-game.tmp").exists() } // the downloaded archive is removed once its APK is out

        val docs = waitForTask(docsUrl) { it.status == TaskStatus.READY_INSTALL && it.fileType == "PC" }
        assertEquals("pc", docs.parsedApkPath)
        // A PC package keeps the downloaded archive as its file and stores the literal "pc" as
        // parsedApkPath.
        assertEquals(File(dir, "p2-docs.zip").absolutePath, docs.filePath)
        assertTrue(File(docs.filePath).exists())

        // An APK of 1 MB or less fails the parse, and its archive is kept (the parse ends a second later).
        waitForTask(smallUrl) { it.status == TaskStatus.PARSE_FAILED }
        Thread.sleep(2_000)
        assertTrue(File(dir, "p2-small.tmp").exists())
    }

    @Test
    fun parseCutOffByClearingTheViewModelLeavesNoProgressEntry() {
        val url = serve("p4.zip", "application/zip", zip("p4.apk" to ByteArray(1_200_000)))
        start(url, "p4.zip")

        // parseProgressMap has an entry only while a parse is running, so this waits until the
        // parse has begun before cutting it off.
        waitFor { viewModel.parseProgressMap.value.isNotEmpty() }
        viewModel.viewModelScope.cancel() // as onCleared does
        waitFor(5_000) { viewModel.parseProgressMap.value.isEmpty() }
    }

    @Test
    fun cleanLeavesARunningDownloadAloneAndADroppedConnectionIsRetried() {
        // A plain socket on a free port lets the test hold the response open; soTimeout makes
        // accept give up after 20 s instead of blocking the test.
        val server = ServerSocket(0).apply { soTimeout = 20_000 }
        val url = "http://127.0.0.1:${server.localPort}/p5.apk"
        start(url, "p5.apk")
        waitFor { File(dir, "p5.apk").exists() }
        val connection = server.accept() // the worker is running, waiting for the body
        // The headers promise 100 000 bytes but no body follows, so the download stays in
        // progress.
        connection.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".toByteArray())
        val task = DownloadTestSupport.taskByUrl(url)!!
        // A FAILED row whose file was never written, for clean() to remove.
        val gone = DownloadTask(url = "$url-gone", fileName = "gone", filePath = File(dir, "gone").path, status = TaskStatus.FAILED)
        runBlocking { repository.safeAddTask(gone) }

        viewModel.clean()
        waitFor { DownloadTestSupport.taskByUrl(gone.url) == null } // clean's last step drops the row without a file
        assertEquals(TaskStatus.DOWNLOADING, DownloadTestSupport.taskByUrl(url)!!.status)

        connection.close()
        server.close()
        // Closing the connection above cuts the body short; single() also checks that this tag
        // holds exactly one work request.
        val work = { WorkManager.getInstance(app).getWorkInfosByTag("download_${task.id}").get().single() }
        waitFor { work().state != WorkInfo.State.RUNNING }
        assertEquals(WorkInfo.State.ENQUEUED, work().state) // to be retried after its backoff
        assertEquals(TaskStatus.DOWNLOADING, DownloadTestSupport.taskByUrl(url)!!.status)
    }

    @Test
    fun pausedDownloadResumesWhereItStoppedUnlessTheServerSendsTheWholeFile() {
        val full = Random(3).nextBytes(200_000)
        val kept = ByteArray(50_000) { 7 } // differs from the served bytes, so a re-fetch would show
        fun resume(name: String, etag: String?): File {
            val url = serve(name, apkType, full)
            val file = File(dir, name).apply { writeBytes(kept) }
            // freshRepository clears the table, so each call starts from one PAUSED row saying 50
            // 000 of 200 000 bytes are on disk, carrying the given etag.
            val paused = runBlocking {
                DownloadTestSupport.freshRepository().safeAddTask(
                    DownloadTask(url = url, fileName = name, filePath = file.path, status = TaskStatus.PAUSED,
                        progress = 25, downloadedBytes = 50_000, totalBytes = 200_000, etag = etag)
                )
            }
            viewModel.resumeDownload(paused)
            waitForTask(url) { it.status == TaskStatus.READY_INSTALL }
            return file
        }

        // 206: only the missing part is fetched and appended.
        assertArrayEquals(kept + full.copyOfRange(50_000, full.size), resume("p3.apk", null).readBytes())
        // The file changed on the server (If-Range no longer matches): the 200 answer replaces the part.
        assertArrayEquals(full, resume("p3-changed.apk", "\"old\"").readBytes())
    }
}

/*
 * Calls the app's network layer directly, without UI, against StubServers started and stopped
 * around each test. The tests cover an image upload checked byte for byte against what is served
 * back, a zero-byte image the host refuses, a chunked upload from a stream that returns short
 * reads, and refusals whose server messages must reach the caller as errors.
 */
package com.ralnotor.test.stubs

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.stubs.StubServers
import com.ralnotor.test.Network.download.DownloadNetwork
import com.ralnotor.test.Network.upload.MultiUploadManager
import com.ralnotor.test.Network.upload.UploadManager
import com.ralnotor.test.ViewModel.UploadViewModel
import com.ralnotor.test.download.DownloadTestSupport
import com.ralnotor.test.tools.Result
import com.ralnotor.test.ui.view.ProjectRepository
import java.io.File
import java.io.FilterInputStream
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import retrofit2.HttpException

// The app's network code against the stand-ins (StubServers): image upload, and the error answers it branches on.
@RunWith(AndroidJUnit4::class)
class NetworkErrorsAndUploadsTest {
    @Before
    fun setUp() = StubServers.start()

    @After
    fun tearDown() = StubServers.stop()

    @Test
    fun pickedImageIsUploadedAndItsSlotGetsAUrlServingIt() {
        // A fixed seed makes the bytes repeatable from run to run.
        val bytes = Random(7).nextBytes(20_000)
        val file = File(ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir, "icon.jpg").apply { writeBytes(bytes) }
        val viewModel = UploadViewModel()

        viewModel.startUpload(0, file)

        DownloadTestSupport.waitFor { viewModel.imageStates[0].imageUrl != null }
        val url = viewModel.imageStates[0].imageUrl!!
        // Downloading from the URL and comparing bytes proves the file itself was stored, not just
        // that a URL was set.
        val served = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(bytes, served)
    }

    @Test
    fun imageTheHostRefusesWithHttp200EndsInErrorAndItsSlotGetsNoUrl() {
        // The host answers a zero-byte file with HTTP 200 but an error message, so the status must
        // still become Error.
        val file = File(ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir, "empty.jpg").apply { writeBytes(ByteArray(0)) }
        val viewModel = UploadViewModel()

        viewModel.startUpload(0, file)

        val states = viewModel.uploadManager.uploadStates
        // single() also checks that exactly one upload is tracked.
        DownloadTestSupport.waitFor { states.values.single().status != MultiUploadManager.Status.Uploading }
        assertEquals(MultiUploadManager.Status.Error("没有上传文件"), states.values.single().status)
        assertEquals(null, viewModel.imageStates[0].imageUrl)
    }

    @Test
    fun chunkedUploadOfAStreamGivingShortReadsCompletes() = runBlocking {
        val bytes = Random(3).nextBytes(3000)
        // Each read returns at most 1000 bytes, so 3000 bytes arrive over at least three reads;
        // the test passes only if the upload keeps reading to the end of the stream.
        val shortReads = object : FilterInputStream(bytes.inputStream()) {
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 1000))
        }
        UploadManager(ApplicationProvider.getApplicationContext())
            .uploadFileInChunks(Uri.EMPTY, "short.zip", "application/zip", { shortReads }, bytes.size.toLong()) {}.getOrThrow()
    }

    @Test
    fun serverRefusalsReachTheCallerWithTheirMessage() = runBlocking {
        // Categories with an appid the server does not know: ProjectRepository turns the non-200 code into an error.
        val classes = ProjectRepository().getClasses(1)
        assertEquals("appid错误", (classes as Result.Error).exception.message)

        // A chunked upload the server refuses at init fails with the server's msg, before any chunk is sent.
        val uploads = UploadManager(ApplicationProvider.getApplicationContext())
        var opened = false
        // The name " " is refused at init; opened records whether the stream supplier was ever
        // called.
        val upload = uploads.uploadFileInChunks(Uri.EMPTY, " ", "application/zip", { opened = true; ByteArray(1).inputStream() }, 1) {}
        assertTrue(upload.exceptionOrNull()!!.message!!.startsWith("缺少参数"))
        // The supplier was never called, so no data was read before the refusal.
        assertTrue(!opened)
        assertTrue(uploads.getFileDownloadUrl("never-uploaded.zip").exceptionOrNull()!!.message!!.contains("文件不存在"))

        // A share link the parser cannot resolve is an HTTP error, which AnalysiaViewModel reports as Result.Error.
        val parse = kotlin.runCatching { DownloadNetwork.getUrl("https://pan.example/s/unknown") }
        // The parser's refusal surfaces as retrofit's HttpException carrying code 500.
        assertEquals(500, (parse.exceptionOrNull() as HttpException).code())
    }
}

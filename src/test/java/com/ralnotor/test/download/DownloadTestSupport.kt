package com.ralnotor.test.download

import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.ralnotor.test.App
import com.ralnotor.test.Network.download.DownloadNetwork
import com.ralnotor.test.Network.download.DownloadRepository
import com.ralnotor.test.Network.download.DownloadWorker
import com.ralnotor.test.Network.upload.UploadManager
import com.ralnotor.test.dao.DownDatabase
import com.ralnotor.test.dao.DownloadTask
import dagger.hilt.android.EntryPointAccessors
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

// Shared by the download tests: the app's own repository, an empty task table, WorkManager for tests, and files put
// on the stand-in servers the way the app gets them (chunked upload -> get-download-url -> share-link parser).
internal object DownloadTestSupport {
    val app: App get() = ApplicationProvider.getApplicationContext()

    /** The repository of the app's Hilt graph, over the Room database it builds; the task table starts empty. */
    fun freshRepository(): DownloadRepository {
        // Room refuses clearAllTables on the main thread, hence Dispatchers.IO.
        runBlocking(Dispatchers.IO) { DownDatabase.getInstance(app).clearAllTables() }
        // The repository comes from the worker's entry point, so the test reads and writes through
        // the same repository the worker uses.
        return EntryPointAccessors.fromApplication(app, DownloadWorker.DownloadWorkerEntryPoint::class.java).downloadRepository()
    }

    /** WorkManager with the app's HiltWorkerFactory, running work at once. */
    fun initWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(
        app, Configuration.Builder().setExecutor(SynchronousExecutor()).setWorkerFactory(app.workerFactory).build()
    )

    /** Uploads [bytes] to the stand-ins and returns the direct link the share-link parser gives for it. */
    fun serve(name: String, type: String, bytes: ByteArray): String = runBlocking {
        val uploads = UploadManager(app)
        // Uri.EMPTY is passed because the bytes come from the stream lambda, and the progress
        // callback is ignored.
        uploads.uploadFileInChunks(Uri.EMPTY, name, type, { bytes.inputStream() }, bytes.size.toLong()) {}.getOrThrow()
        DownloadNetwork.getUrl(uploads.getFileDownloadUrl(name).getOrThrow()).data.directLink
    }

    fun zip(vararg entries: Pair<String, ByteArray>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> entries.forEach { (name, bytes) -> zip.putNextEntry(ZipEntry(name)); zip.write(bytes) } }
    }.toByteArray()

    fun taskByUrl(url: String): DownloadTask? = runBlocking { DownDatabase.getInstance(app).downloadDao().findLatestByUrl(url) }

    /** Polls [condition], running the main looper in between (view-model work is dispatched there). */
    fun waitFor(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // Fails with IllegalStateException once timeoutMs has passed.
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    fun waitForTask(url: String, condition: (DownloadTask) -> Boolean): DownloadTask {
        // A missing row counts as the condition not being met yet.
        waitFor { taskByUrl(url)?.let(condition) == true }
        return taskByUrl(url)!!
    }
}

/*
 * Checks DownloadRepository on the app's Room database: a task added with safeAddTask reads back
 * and moves to PENDING_PARSE, a second task for the same URL reuses an ended row but is refused
 * while one runs, and refreshParsingToPending moves only PARSING rows.
 */
package com.ralnotor.test.download

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DownloadRepositoryTest {
    /**
     * Lazy, so the table is cleared when a test first touches the repository; JUnit makes a new
     * instance, and so a new clear, for each test.
     */
    private val repository by lazy { DownloadTestSupport.freshRepository() }

    private fun task(url: String, status: TaskStatus) =
        DownloadTask(url = url, fileName = "a.apk", filePath = "/nowhere/a.apk", status = status)

    @Test
    fun addedTaskIsFoundAgainAndItsStatusChanges() = runBlocking {
        val added = repository.safeAddTask(task("http://127.0.0.1/a.apk", TaskStatus.DOWNLOADING))

        assertEquals("http://127.0.0.1/a.apk", repository.getTaskById(added.id)!!.url)
        repository.markAsPendingParse(added.id)
        assertEquals(TaskStatus.PENDING_PARSE, repository.getTaskById(added.id)!!.status)
        // getPendingParseTasks is a Flow; first() takes its current list, which here holds only
        // the marked task.
        assertEquals(listOf(added.id), repository.getPendingParseTasks().first().map { it.id })
    }

    @Test
    fun safeAddTaskRestartsAnEndedTaskOfTheSameUrlAndRefusesARunningOne() {
        val failed = runBlocking { repository.safeAddTask(task("http://127.0.0.1/b.apk", TaskStatus.FAILED).copy(progress = 40)) }

        // The FAILED row with progress 40 is reused: same id, the new DOWNLOADING status, progress
        // back to 0, and still one row in the table.
        val again = runBlocking { repository.safeAddTask(task("http://127.0.0.1/b.apk", TaskStatus.DOWNLOADING)) }
        assertEquals(failed.id, again.id)
        val row = runBlocking { repository.getAllTasks().first() }.single()
        assertEquals(Triple(failed.id, TaskStatus.DOWNLOADING, 0), Triple(row.id, row.status, row.progress))

        assertThrows(IllegalStateException::class.java) {
            runBlocking { repository.safeAddTask(task("http://127.0.0.1/b.apk", TaskStatus.DOWNLOADING)) }
        }
    }

    @Test
    fun refreshParsingToPendingTouchesOnlyParsingTasks() = runBlocking {
        val parsing = repository.safeAddTask(task("http://127.0.0.1/c.zip", TaskStatus.PARSING))
        val ready = repository.safeAddTask(task("http://127.0.0.1/d.apk", TaskStatus.READY_INSTALL))

        repository.refreshParsingToPending()

        assertEquals(TaskStatus.PENDING_PARSE, repository.getTaskById(parsing.id)!!.status)
        assertEquals(TaskStatus.READY_INSTALL, repository.getTaskById(ready.id)!!.status)
    }
}

/*
 * Checks DirectoryManager under Robolectric in two external-storage states set through
 * ShadowEnvironment. With storage mounted, it should give the 萌宅社区 folder's path, then a create
 * result followed by an already-exists result. With storage unmounted, it should give no path and
 * a failure pair.
 */
package com.ralnotor.test.data

import android.os.Environment
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.test.tools.DirectoryManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowEnvironment

@RunWith(AndroidJUnit4::class)
class DirectoryManagerTest {

    @Test
    fun createsTheDirectoryOnceThenReportsItExists() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val dir = File(Environment.getExternalStorageDirectory(), "萌宅社区")
        assertEquals(dir.absolutePath, DirectoryManager.getTargetDirPath())
        assertEquals(true to "目录创建成功：${dir.absolutePath}", DirectoryManager.checkAndCreateDir())
        assertTrue(dir.isDirectory)
        // A second call on the same directory must report that it exists instead of creating it,
        // so the message changes while the flag stays true.
        assertEquals(true to "目录已存在：${dir.absolutePath}", DirectoryManager.checkAndCreateDir())
    }

    @Test
    fun unmountedStorageGivesNoPathAndNoDirectory() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED)
        assertNull(DirectoryManager.getTargetDirPath())
        assertEquals(false to "外部存储不可用（如SD卡未挂载）", DirectoryManager.checkAndCreateDir())
    }
}

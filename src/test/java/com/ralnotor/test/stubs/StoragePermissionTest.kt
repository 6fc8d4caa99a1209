package com.ralnotor.test.stubs

import android.app.Activity
import android.app.AppOpsManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.test.ViewModel.StoragePermissionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// StoragePermissionViewModel through XXPermissions (stubs/lib), with Android's all-files access deciding.
@RunWith(AndroidJUnit4::class)
class StoragePermissionTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    private fun allFilesAccess(mode: Int) = shadowOf(activity.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.applicationInfo.uid, activity.packageName, mode)

    @Test
    fun withoutAccessTheSettingsOpenAndAReturnWithoutGrantShowsTheDialog() {
        allFilesAccess(AppOpsManager.MODE_ERRORED)
        val viewModel = StoragePermissionViewModel()

        viewModel.requestStoragePermission(activity)
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.intent.action)
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        assertTrue(viewModel.showPermissionDialog.value)
        assertFalse(viewModel.isPermissionGranted.value)

        viewModel.openPermissionSettings(activity)
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        assertFalse(viewModel.showPermissionDialog.value)

        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        viewModel.requestStoragePermission(activity)
        assertTrue(viewModel.isPermissionGranted.value)
    }
}

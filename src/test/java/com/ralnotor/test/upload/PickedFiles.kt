package com.ralnotor.test.upload

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Test helper: a document provider serving files as the system picker would, and the picker's answer to the app's
// last launched GetContent / OPEN_DOCUMENT request.
class PickedFiles : ContentProvider() {
    private fun file(uri: Uri) = File(context!!.filesDir, "picked/" + uri.lastPathSegment)
    override fun onCreate() = true
    override fun getType(uri: Uri) = if (uri.toString().endsWith(".zip")) "application/zip" else "image/png"
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file(uri).name, file(uri).length())) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    companion object {
        fun register() = Robolectric.setupContentProvider(PickedFiles::class.java, "com.ralnotor.test.picked")

        /** Answers the picker [activity] opened last with a new file [name] holding [bytes]. */
        fun answer(activity: Activity, name: String, bytes: ByteArray) {
            File(activity.filesDir, "picked/$name").apply { parentFile!!.mkdirs() }.writeBytes(bytes)
            val shadow = shadowOf(activity)
            val request = shadow.nextStartedActivityForResult
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://com.ralnotor.test.picked/$name")))
        }
    }
}

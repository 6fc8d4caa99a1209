/*
 * Toast helpers, short or long, that take either a message string or a string resource ID; each
 * builds and shows the toast at once.
 */
package com.zj.play.logic.utils

import android.content.Context
import android.widget.Toast

fun showToast(context: Context?, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

fun showToast(context: Context?, msgId: Int) {
    Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show()
}

fun showLongToast(context: Context?, msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}

fun showLongToast(context: Context?, msgId: Int) {
    Toast.makeText(context, msgId, Toast.LENGTH_LONG).show()
}

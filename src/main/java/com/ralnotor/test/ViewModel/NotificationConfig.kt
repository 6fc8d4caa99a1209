/*
 * Holds the parsed notice fields; each text field is the extracted string, or "error" when its tag
 * was absent.
 */
package com.ralnotor.test.ViewModel

data class NotificationConfig(
    val title: String,
    val notificationEnabled: String,
    val notificationImg: String,
    val forceShow: Boolean,
    val jumpLink: String?,
    val imgUrl: String,
    val jcsp: String,
    val jc: String,
    val jxlx: Boolean?,
    val jxmfj: String
)

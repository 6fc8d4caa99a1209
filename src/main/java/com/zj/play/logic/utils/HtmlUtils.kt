/*
 * Converts HTML to plain text using legacy parsing, dropping tags and styling spans.
 */
package com.zj.play.logic.utils

import android.text.Html

fun getHtmlText(text: String): String {
    return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString()
}

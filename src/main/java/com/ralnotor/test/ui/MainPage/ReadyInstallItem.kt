package com.ralnotor.test.ui.MainPage

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.ralnotor.test.dao.DownloadTask

/**
 * A lazy list item that renders a ready-to-install download task card.
 *
 * @param items List of DownloadTask items ready for installation.
 * @param context Android Context handed to each card.
 */
internal class ReadyInstallItem(
    val items: List<DownloadTask>,
    val context: Context,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The same Context instance is passed to every card; the index must be within the items
        // list, or this throws.
        ReadyInstallCard(items[index], context = context)
    }
}

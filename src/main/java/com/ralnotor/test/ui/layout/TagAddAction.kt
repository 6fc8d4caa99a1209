/*
 * Bundles tag state so invoking the object forwards everything to addTag.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Implementing () -> Unit lets an instance be passed wherever a plain callback is expected.
 */
class TagAddAction(
    private val tags: SnapshotStateList<String>,
    private val onTagsChange: (String) -> Unit,
    private val newTagText: MutableState<String>,
    private val combinedTag: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        addTag(tags, onTagsChange, newTagText, combinedTag)
    }
}

/*
 * Semantics node that publishes its current tag as the test tag and flags test tags to be exposed
 * as resource IDs.
 */
package com.vk.compose.test.tag.applier

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.SemanticsModifierNode
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId

internal class TestTagNode(
    var tag: String,
) : Modifier.Node(), SemanticsModifierNode {

    override fun SemanticsPropertyReceiver.applySemantics() {
        testTag = tag
        testTagsAsResourceId = true
    }
}

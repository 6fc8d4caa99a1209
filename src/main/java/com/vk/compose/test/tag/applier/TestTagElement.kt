/*
 * Modifier element that creates a TestTagNode for the tag, and on update writes a changed tag into
 * the existing node instead of rebuilding it.
 */
package com.vk.compose.test.tag.applier

import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.platform.InspectorInfo

internal data class TestTagElement(
    val tag: String,
) : ModifierNodeElement<TestTagNode>() {

    override fun create(): TestTagNode = TestTagNode(tag = tag)

    override fun update(node: TestTagNode) {
        node.tag = tag
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "composableTestTag"
        properties["tag"] = tag
    }
}

/*
 * Appends a TestTagElement for the given tag after this modifier.
 */
package com.vk.compose.test.tag.applier

import androidx.compose.ui.Modifier

fun Modifier.applyTestTag(
    tag: String,
): Modifier = then(
    other = TestTagElement(tag = tag),
)

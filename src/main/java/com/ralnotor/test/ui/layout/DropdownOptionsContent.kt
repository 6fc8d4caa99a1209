/*
 * Turns each option string into a dropdown menu item. Clicking an item stores that option in the
 * shared selection state and closes the menu by setting expanded to false. OptionMenuContent must
 * run inside a column-scoped menu body.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * 下拉选项内容 Composable
 */
class DropdownOptionsContent(
    private val options: List<String>,
    private val selectedOption: MutableState<String>,
    private val expanded: MutableState<Boolean>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        options.forEach { option ->
            DropdownMenuItem(
                text = { Text(option) },
                onClick = {
                    selectedOption.value = option
                    expanded.value = false
                }
            )
        }
    }
}

@Composable
internal fun ColumnScope.OptionMenuContent(
    options: List<String>,
    selectedOption: MutableState<String>,
    expanded: MutableState<Boolean>
) {
    // with brings the instance into scope, so its member extension invoke can run on this
    // ColumnScope receiver.
    with(DropdownOptionsContent(options, selectedOption, expanded)) { invoke() }
}

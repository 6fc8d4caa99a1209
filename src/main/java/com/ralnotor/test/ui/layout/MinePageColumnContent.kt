/*
 * Renders the body of a sign-editing dialog: one text field, a cancel button and a submit button,
 * all inside a single-item LazyColumn. Every value it shows or changes lives in MutableState
 * objects that the caller owns and passes in, so recomposition follows those states. Typing writes
 * straight into detail. Submitting first checks the sign and writes the result into detailError,
 * which MinePageDetailText shows as the field's label. Only when that error is empty does it send
 * the profile fields through updata.Upload and set openSignDialog to false.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralnotor.test.ViewModel.MineViewModel
import com.ralnotor.test.ViewModel.UpdataUser

/**
 * Each constructor argument is a state holder, not a plain value, so every read happens at
 * composition or click time and sees the caller's latest value.
 */
class MinePageColumnContent(
    private val detail: MutableState<String>,
    private val detailError: MutableState<String>,
    private val openSignDialog: MutableState<Boolean>,
    private val updata: UpdataUser,
    private val nickname: MutableState<String>,
    private val qq: MutableState<String>,
    private val useremail: MutableState<String>,
    private val userModel: MineViewModel,
    private val username: MutableState<String>,
    private val userToken: MutableState<String>,
) {
    /**
     * As an operator, invoke lets an instance be called like a composable function, e.g.
     * content(scope).
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Main column content
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) { // Lazy column for scrolling content
            // The list holds exactly one item, so all of the dialog's controls share one lazy slot
            // and scroll as a block.
            LazyColumn(
                verticalArrangement = Arrangement.Center
            ) {
                item {
                    Text("设置个签", modifier = Modifier.padding(15.dp), color = Color.Black, fontSize = 20.sp)
                    val fieldShape = RoundedCornerShape(8.dp)
                    // Stretches the field to the full width with a 20 dp inset on each side and 4
                    // dp above and below.
                    val fieldModifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 4.dp)

                    // Sign field
                    TextField(
                        value = detail.value,
                        onValueChange = {
                            detail.value = it
                        },
                        modifier = fieldModifier,
                        label = { MinePageDetailText(detailError = detailError) },
                        leadingIcon = {
                            Icon(Icons.Default.Edit, contentDescription = null)
                        },
                        shape = fieldShape,
                        colors = TextFieldDefaults.colors(
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        )
                    )
                    // Button row for cancel and submit
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top
                    ) { // Cancel button
                        // Cancel only hides the dialog; detail and detailError are left as they
                        // are, so the caller's state keeps the typed text and any error until it
                        // resets them.
                        TextButton(
                            onClick = {
                                openSignDialog.value = false
                            },
                            modifier = Modifier.padding(8.dp)
                        ) {
                            Text("取消")
                        }
                        // Submit button
                        Button(
                            onClick = {
                                // Validate the sign field
                                detailError.value = if (detail.value.isBlank()) "未输入" else ""

                                // Only proceed if the sign is valid
                                if (detailError.value.isEmpty()) {
                                    // Every field is read at click time, so the current nickname,
                                    // qq and email are sent along with the new sign. The profile
                                    // is reloaded once the update's result arrives (collectUpdata).
                                    updata.Upload(username.value, userToken.value, nickname.value, qq.value, useremail.value, detail.value)
                                    // A blank sign such as "  " sets the error and skips this
                                    // block, so the dialog stays open; text such as "hi" clears
                                    // the error, calls Upload and then closes without waiting for
                                    // the update's result.
                                    openSignDialog.value = false
                                }
                            },
                            modifier = Modifier.padding(8.dp)
                        ) {
                            Text("确定")
                        }
                    }
                }
            }
        }
    }

}

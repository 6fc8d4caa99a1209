/*
 * Builds the profile page's two cards and the form that edits the profile. MinePageItems holds no
 * state of its own: each tap either writes to a MutableState passed in by the caller or launches
 * the caller's image picker, and the caller reacts, for example by showing a dialog. MinePageItem
 * checks the form locally and sends the values through UpdataUser.Upload only if every field is
 * filled, then closes its dialog by clearing openInfoDialog. ErrorLabel lets a field's label
 * double as its error message.
 */
package com.ralnotor.test.ui.layout

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.ralnotor.test.R
import com.ralnotor.test.ViewModel.MineViewModel
import com.ralnotor.test.ViewModel.UpdataUser
import com.ralnotor.test.ui.util.safeClickable

/**
 * 我的页面内容：头像（点击更换）、昵称（点击修改资料）、账号、萌币、个签（点击修改）和菜单。
 */
@Composable
internal fun MinePageItems(
    navController: NavController,
    showdialog: MutableState<Boolean>,
    image: MutableState<String>,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    nickname: MutableState<String>,
    username: MutableState<String>,
    money: MutableState<String>,
    openSignDialog: MutableState<Boolean>,
    signature: MutableState<String>,
    context: Context,
    items: List<SideNavItem>,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 16.dp),
        shape = RoundedCornerShape(16.dp)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AsyncImage(
                model = image.value,
                contentDescription = "头像",
                placeholder = painterResource(R.drawable.usertx),
                error = painterResource(R.drawable.usertx),
                modifier = Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .safeClickable { launcher.launch("image/*") },
                contentScale = ContentScale.Crop
            )
            Column(modifier = Modifier.padding(start = 16.dp)) {
                // Tapping the name only sets showdialog to true. The dialog itself is shown by
                // whatever reads that state.
                Text(
                    text = nickname.value,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.safeClickable { showdialog.value = true }
                )
                Text("账号: ${username.value}", fontSize = 14.sp)
                Text("萌币: ${money.value}", fontSize = 14.sp)
            }
        }
        // safeClickable comes before padding, so the whole padded full-width strip takes taps, not
        // only the text.
        Text(
            text = signature.value,
            modifier = Modifier
                .fillMaxWidth()
                .safeClickable { openSignDialog.value = true }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
    Card(shape = RoundedCornerShape(16.dp)) {
        // A divider goes before every item except the first, so n items get n-1 dividers; for
        // example, 4 items give 3. An empty list leaves an empty card.
        items.forEachIndexed { index, item ->
            if (index > 0) HorizontalDivider()
            // The row's tap runs item.onClick as given. Padding placed after the click keeps the
            // 16dp margin inside the tap area.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .safeClickable(item.onClick)
                    .padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // contentDescription is null because the title beside the icon already names the
                // item for accessibility.
                Icon(item.icon, contentDescription = null)
                Text(item.title)
            }
        }
    }
}

/**
 * 修改个人信息表单：昵称、邮箱、QQ 均不能为空，提交后关闭对话框。
 */
@Composable
internal fun MinePageItem(
    nickName: MutableState<String>,
    nickNameError: MutableState<String>,
    email: MutableState<String>,
    emailError: MutableState<String>,
    qqNumber: MutableState<String>,
    qqError: MutableState<String>,
    user: UpdataUser,
    model: MineViewModel,
    openInfoDialog: MutableState<Boolean>,
    username: MutableState<String>,
    usertoken: MutableState<String>,
    detail: MutableState<String>,
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("修改个人信息", modifier = Modifier.padding(15.dp), color = Color.Black, fontSize = 20.sp)
        // One modifier is shared by all three fields, so their width and spacing stay equal.
        val fieldModifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 4.dp)
        // NickNameErrorText(nickNameError) returns a composable function, and the trailing ()
        // calls it right away to draw the label.
        TextField(
            value = nickName.value,
            onValueChange = { nickName.value = it },
            modifier = fieldModifier,
            label = { NickNameErrorText(nickNameError)() },
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
            singleLine = true
        )
        TextField(
            value = email.value,
            onValueChange = { email.value = it },
            modifier = fieldModifier,
            label = { ErrorLabel(emailError, "邮箱") },
            leadingIcon = { Icon(Icons.Default.Email, contentDescription = null) },
            singleLine = true
        )
        TextField(
            value = qqNumber.value,
            onValueChange = { qqNumber.value = it },
            modifier = fieldModifier,
            label = { ErrorLabel(qqError, "QQ") },
            singleLine = true
        )
        Row(horizontalArrangement = Arrangement.Center) {
            // Cancel only closes the dialog. The typed values stay in the caller's states and are
            // still there if the dialog reopens without the caller resetting them.
            TextButton(onClick = { openInfoDialog.value = false }, modifier = Modifier.padding(8.dp)) {
                Text("取消")
            }
            // All three errors are recomputed before the check, so a field filled in since the
            // last tap loses its old error. Blank means empty or whitespace only: a nickname of
            // two spaces gets 未输入, and nothing is sent.
            Button(
                onClick = {
                    nickNameError.value = if (nickName.value.isBlank()) "未输入" else ""
                    emailError.value = if (email.value.isBlank()) "未输入" else ""
                    qqError.value = if (qqNumber.value.isBlank()) "未输入" else ""
                    if (nickNameError.value.isEmpty() && emailError.value.isEmpty() && qqError.value.isEmpty()) {
                        // The signature is sent unchanged; collectUpdata reloads the profile.
                        user.Upload(username.value, usertoken.value, nickName.value, qqNumber.value, email.value, detail.value)
                        // The dialog closes as soon as Upload returns. This form shows nothing
                        // about the upload's result.
                        openInfoDialog.value = false
                    }
                },
                modifier = Modifier.padding(8.dp)
            ) {
                Text("确定")
            }
        }
    }
}

/**
 * Shows the error in red when one is set, and otherwise the plain label in the color the
 * surrounding style gives. For example, error "" with label 邮箱 shows 邮箱, while error 未输入 shows 未输入
 * in red.
 */
@Composable
private fun ErrorLabel(error: MutableState<String>, label: String) {
    Text(
        text = error.value.ifEmpty { label },
        color = if (error.value.isNotEmpty()) Color.Red else Color.Unspecified
    )
}

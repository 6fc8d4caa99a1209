/*
 * Builds an app-upload form as one lazy-list item: an icon picker, an upload-guide dialog, name
 * and detail fields, a category menu shown only to admins, a file picker, a tag input and three
 * screenshot cards. CapturePageItem holds the caller's launchers and MutableStates, and its invoke
 * extension reads and writes them while composing, so every edit is visible to the owning page.
 * capturePageItem wraps the class so a LazyListScope item can call it. While isUp is true and a
 * file has been picked, the form starts a FileUploader with a timestamped file name. If that
 * upload succeeds and every error state is empty, the joined fields go to
 * ToUploadViewModel.Upload; isUp is set back to false on success, on failure and when no file is
 * picked.
 */
package com.ralnotor.test.ui.layout

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.ralnotor.test.R
import com.ralnotor.test.AppDetail
import com.ralnotor.test.error
import com.ralnotor.test.tip
import com.ralnotor.test.Network.upload.FileUploader
import com.ralnotor.test.ViewModel.ToUploadViewModel
import com.ralnotor.test.ViewModel.UploadViewModel
import com.ralnotor.test.ui.MainPage.All
import com.ralnotor.test.ui.util.safeClickable
import java.io.IOException

/**
 * The class keeps no state of its own besides what invoke remembers; all form values live in the
 * MutableStates passed in, which the caller owns and may read or reset.
 */
class CapturePageItem(
    private val imageLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val selectedOption: MutableState<String>,
    private val isUp: MutableState<Boolean>,
    private val img1Launcher: ManagedActivityResultLauncher<String, Uri?>,
    private val viewModel: UploadViewModel,
    private val img2Launcher: ManagedActivityResultLauncher<String, Uri?>,
    private val img3Launcher: ManagedActivityResultLauncher<String, Uri?>,
    private val isIcon: MutableState<String>,
    private val nameState: MutableState<String>,
    private val nameErrorState: MutableState<String>,
    private val expanded: MutableState<Boolean>,
    private val options: List<String>,
    private val detailState: MutableState<String>,
    private val detailErrorState: MutableState<String>,
    private val sizeState: MutableState<String>,
    private val context: Context,
    private val urlState: MutableState<String>,
    private val toUploadViewModel: ToUploadViewModel,
    private val isImg1: MutableState<String>,
    private val isImg2: MutableState<String>,
    private val isImg3: MutableState<String>,
    private val urlErrorState: MutableState<String>,
    private val sizeErrorState: MutableState<String>,
    private val usernameState: MutableState<String>,
    private val usertokenState: MutableState<String>,
    private val tagStringState: MutableState<String>
) {
    /**
     * Draws the sections top to bottom and runs again on every recomposition, so each state write
     * made here, such as the forced category or the formatted size, is applied again on each pass.
     */
    @SuppressLint("SuspiciousIndentation")
    @Composable
    operator fun LazyItemScope.invoke() {
        //图标
        Card(
            modifier = Modifier
                .padding(16.dp)
                .safeClickable { imageLauncher.launch("image/*") }, // 点击触发图片选择
            elevation = CardDefaults.cardElevation(6.dp)
        ) {
            // CardContent also copies the uploaded icon URL into isIcon, which is where the final
            // Upload call reads the icon from.
            CardContent(
                viewModel,
                isIcon = isIcon
            )
        }
        //上传指南
        val isTipHistory = remember { mutableStateOf(false) }

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // Tapping this text sets isTipHistory to true, which opens the guide dialog below.
            Text(
                text = "上传须知(必看)",
                modifier = Modifier.safeClickable {
                    isTipHistory.value=true
                },
                color = MaterialTheme.colorScheme.primary
            )
        }
        // The dialog is driven by isTipHistory, and the last lambda clears that flag so the dialog
        // closes and stays closed until the text is tapped again.
        TipComposeDialog(
            isTipHistory.value,
            "上传须知（必读）",
            AppDetail.jc,
            {   isTipHistory.value=false})
        //APP名称
        TextField(
            value = nameState.value,
            onValueChange = { nameState.value = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            label = { NameLabel(nameErrorState) }, // 提示文字
            leadingIcon = { NameLeadingIcon() },
            shape = RoundedCornerShape(8.dp), // 圆角形状
            colors = TextFieldDefaults.colors(
               focusedIndicatorColor = Color.Transparent, //输入框获取焦点时颜色
               unfocusedIndicatorColor = Color.Transparent, //输入框不获取焦点时颜色
            )
        )
        //选项选择
        if (All.isAdmin){
            // Only admins get the category picker; the row places the label and the menu button
            // side by side.
            Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(text = "请选择你的分类类型:", style = MaterialTheme.typography.titleSmall)
                Column ( verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start ) {

                    // The button opens the menu through the shared expanded state, and dismissing
                    // the menu sets it back to false.
                    Button(onClick = { expanded.value = true }, modifier = Modifier.fillMaxWidth() .padding(horizontal = 16.dp))
                    { OptionButtonContent(selectedOption) }
                    // 下拉菜单
                    DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false })
                    { OptionMenuContent(options, selectedOption, expanded) }
                }
            }

        }else{
            // Non-admins are pinned to this one category; because it is assigned during
            // composition, it overrides any other value on every pass.
            selectedOption.value="萌友分享"
        }

        //软件详情
        TextField( value = detailState.value,
            onValueChange = { detailState.value = it },
            modifier = Modifier .fillMaxWidth() .padding(horizontal = 16.dp, vertical = 6.dp),
            label = { DetailLabel(detailErrorState) }, // 提示文字
            leadingIcon = { DetailLeadingIcon() },
            shape = RoundedCornerShape(8.dp), // 圆角形状
            colors = TextFieldDefaults.colors(
                focusedIndicatorColor = Color.Transparent, //输入框获取焦点时颜色
                unfocusedIndicatorColor = Color.Transparent, //输入框不获取焦点时颜色
            )
        )
        //龟规
        Text(text = "请注意自己上传文件是否规范，否则你可能会受到设备账号ip封禁")
        Text(text = "仅允许上传zip与apk文件，pc上传zip，安卓上传apk")
        //文件选择
        data class FileInfo(val name: String, val type: String, val size: String, val uri: String)

        // Remembered across recompositions; it stays null until the picker returns a file, and
        // size is kept as the raw byte count in string form.
        val fileInfo = remember { mutableStateOf<FileInfo?>(null) } // 存储文件信息的状态

        // FilePicker 选择文件
        val pickFile =  FilePicker { uri, size, type,name ->
            when {
                size >= 1024 * 1024 -> String.format("%.2f MB", size / (1024.0 * 1024))
                size >= 1024 -> String.format("%.2f KB", size / 1024.0)
                size > 0 -> "$size B"
            }
            // 在回调中更新状态，大小以字节数保存
            fileInfo.value = FileInfo(
                name = name,
                type = type,
                size = "$size",
                uri = uri.toString()
            )
        }
        // UI 部分
        Column(
            modifier = Modifier .fillMaxSize() .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 文件选择按钮
            Button( onClick = pickFile,
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primaryContainer,
                    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,)
            ) { PickButtonContent() }
            // 显示选择的文件信息
            fileInfo.value?.let {
                // Converts the stored byte count into display text and writes it to sizeState,
                // which the Upload call later joins after the app name.
                sizeState.value = formatFileSize(it.size.toLong())
                Text(text = "已选择文件  大小: ${sizeState.value}", modifier = Modifier.padding(top = 20.dp))
            }
        }
        // The upload is started from composition, so it runs only while isUp is true; each
        // callback branch below sets isUp to false so the upload is not started again.
        if(isUp.value){

        // When no file has been picked, the elvis branch clears isUp, so pressing upload without a
        // file only resets the flag.
        fileInfo.value?.let {
            val url = it.uri
            val name = it.name
            val type = it.type
            val size = it.size
            // 打开文件流
            val getInputStream = {
                context.contentResolver.openInputStream(Uri.parse(url))
                    ?: throw IOException("无法获取文件流")
            }
            // 使用本地时间戳填充当前时间
            val Time=System.currentTimeMillis() / 1000  // 获取当前时间戳

            // The Unix time in seconds is appended straight after the full name, extension
            // included, e.g. "a.apk" at 1700000000 becomes "a.apk1700000000"; this string is both
            // the uploaded file name and the url passed to Upload.
            urlState.value=name+Time
            val completeName = mutableStateOf(name+Time)
            // The stream is opened only when the uploader calls getInputStream, and a null stream
            // from the resolver becomes an IOException; the trailing lambda receives a success
            // flag and a message.
            FileUploader(
                fileUri =Uri.parse(url), // 文件路径
                fileName = completeName.value, // 文件名
                fileType = type,
                inputStreamProvider = getInputStream
            ) { iss, Msg ->
                // 上传结果回调
                if (iss) {
                    // Clearing isUp first stops the composable branch from starting a second
                    // upload on the next recomposition.
                    isUp.value=false
                    Log.d(TAG, "CapturePage: $Msg//${urlState.value}")
                    tip(Msg)
                    // Validation runs only after the file upload succeeds, so a blank name or
                    // detail is reported after the file is already on the server.
                    nameErrorState.value = if (nameState.value.isBlank()) "需要应用名称" else ""
                    // A blank name or detail sets an error text that NameLabel or DetailLabel then
                    // shows in red; a filled field clears its error.
                    detailErrorState.value = if (detailState.value.isBlank()) "需要应用详情" else ""
                    // All four error states must be empty; urlErrorState and sizeErrorState are
                    // not set here, so their values come from whatever the caller left in them.
                    if (urlErrorState.value.isEmpty() && nameErrorState.value.isEmpty() && detailErrorState.value.isEmpty() && sizeErrorState.value.isEmpty()) {
                        //表单提交
                        Log.d(TAG, "CapturePage: ${usernameState.value}")
                        // The first argument joins name and formatted size with a semicolon, e.g.
                        // "Demo;2.00 KB", and the detail argument has the tag string appended with
                        // its commas removed, e.g. "Hi" with "[a],[b]" becomes "Hi[a][b]".
                        toUploadViewModel.Upload(
                            "${nameState.value};${sizeState.value}",
                            isIcon.value,
                            usernameState.value,
                            usertokenState.value,
                            selectedOption.value,
                            "${detailState.value}${tagStringState.value.replace(",","")}",
                            isImg1.value,
                            isImg2.value,
                            isImg3.value,
                            urlState.value
                        )
                    }
                } else {
                    // On failure the message is logged and shown as an error, and isUp is cleared
                    // so the user can retry.
                    Log.d(TAG, "CapturePage: $Msg//${urlState.value}")
                    error(Msg)
                    isUp.value=false
                }
            }
        } ?: run { isUp.value = false }
        }

        // 将 "tag" 值赋值给 tag 变量
        val str = tagStringState.value
        // Keyed on str, so the bracket extraction runs again only when the tag string changes.
        val tag = remember(str) { extractContentInSquareBrackets(tagStringState.value) }
        // The tag input reports its tags through this callback, which replaces tagStringState as a
        // whole.
        TagInputComponent(onTagsChange = {tagStringState.value=it})

        //横向滚动图片视图
        LazyRow {
            // A single LazyRow item holds all three screenshot cards, so they scroll sideways
            // together.
            item {LazyRowContent( img1Launcher, img2Launcher, img3Launcher,viewModel,isImg1, isImg2, isImg3 )}
        }
    }
}

/**
 * Returns the text inside each pair of square brackets, in order of appearance. For "[a][ ][b c]"
 * it gives ["a", "b c"], or ["a", " ", "b c"] when isRemoveSpace is false; input with no brackets
 * gives an empty list.
 */
fun extractContentInSquareBrackets(s: String, isRemoveSpace: Boolean = true): List<String> {
    // The group excludes "]" but not "[", so brackets do not nest: "[a[b]]" captures "a[b" and the
    // trailing "]" is left unmatched.
    val pattern = "\\[([^\\]]*)\\]" // 正则表达式匹配 []，内容捕获到第一个组
    val regex = Regex(pattern)
    // findAll yields a lazy sequence, so nothing is matched until toList runs in one of the
    // branches below.
    val sequence = regex.findAll(s).map { it.groupValues[1] } // 捕获组是第一个，索引是 1

    // isRemoveSpace drops entries that are empty or whitespace only; spaces inside an entry are
    // kept.
    return if (isRemoveSpace) {
        sequence.filter { it.isNotBlank() }.toList()
    } else {
        sequence.toList()
    }
}

/** CapturePage's form item: the whole upload form built from the page's states. */
@Composable
internal fun LazyItemScope.capturePageItem(
    launcher0: ManagedActivityResultLauncher<String, Uri?>,
    selectedOption: MutableState<String>,
    isUp: MutableState<Boolean>,
    launcher1: ManagedActivityResultLauncher<String, Uri?>,
    uploadViewModel: UploadViewModel,
    launcher2: ManagedActivityResultLauncher<String, Uri?>,
    launcher3: ManagedActivityResultLauncher<String, Uri?>,
    isIcon: MutableState<String>,
    name: MutableState<String>,
    nameError: MutableState<String>,
    expanded: MutableState<Boolean>,
    options: List<String>,
    detail: MutableState<String>,
    detailError: MutableState<String>,
    size: MutableState<String>,
    context: Context,
    url: MutableState<String>,
    toUploadViewModel: ToUploadViewModel,
    isImg1: MutableState<String>,
    isImg2: MutableState<String>,
    isImg3: MutableState<String>,
    urlError: MutableState<String>,
    sizeError: MutableState<String>,
    username: MutableState<String>,
    userToken: MutableState<String>,
    tagString: MutableState<String>
) {
    // A new CapturePageItem is built on every call, which is harmless because its only fields are
    // the references passed in; with brings the LazyItemScope receiver into reach of invoke.
    with(
        CapturePageItem(
            launcher0, selectedOption, isUp, launcher1, uploadViewModel, launcher2, launcher3, isIcon,
            name, nameError, expanded, options, detail, detailError, size, context, url,
            toUploadViewModel, isImg1, isImg2, isImg3, urlError, sizeError, username, userToken, tagString
        )
    ) { invoke() }
}

/** Icon slot (upload slot 0): the uploaded icon, which is also kept in isIcon, or a placeholder. */
@Composable
internal fun CardContent(viewModel: UploadViewModel, isIcon: MutableState<String>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = "上传游戏图标", modifier = Modifier.padding(20.dp))
        // Slot 0 of imageStates holds the icon; a null or empty URL falls through to the
        // placeholder image.
        val iconUrl = viewModel.imageStates[0].imageUrl
        if (!iconUrl.isNullOrEmpty()) {
            // Writing isIcon during composition keeps it equal to the latest icon URL for as long
            // as one exists; it is not cleared when the URL becomes empty.
            isIcon.value = iconUrl
            AsyncImage(
                model = iconUrl,
                contentDescription = null,
                modifier = Modifier.size(100.dp).clip(CircleShape)
            )
        } else {
            // Without an uploaded icon, a bundled image is shown with rounded corners instead of
            // the circular crop used for the real icon.
            Image(
                painterResource(R.drawable.usertx),
                contentDescription = null,
                modifier = Modifier.size(100.dp).clip(RoundedCornerShape(20.dp))
            )
        }
    }
}

@Composable
internal fun NameLabel(nameErrorState: MutableState<String>) {
    // A non-empty error replaces the label text and turns it red; once the error is empty, the
    // plain label comes back in the default color.
    Text(
        text = if (nameErrorState.value.isEmpty()) "应用名称" else nameErrorState.value,
        color = if (nameErrorState.value.isNotEmpty()) Color.Red else Color.Unspecified
    )
}

@Composable
internal fun NameLeadingIcon() {
    Icon(Icons.Filled.Edit, contentDescription = null)
}

/**
 * The menu button's label shows the current category, so non-admins, who never see this button,
 * still have the fixed value set above.
 */
@Composable
internal fun OptionButtonContent(selectedOption: MutableState<String>) {
    Text(selectedOption.value)
}

@Composable
internal fun DetailLeadingIcon() {
    Icon(Icons.Filled.Info, contentDescription = null)
}

@Composable
internal fun PickButtonContent() {
    Text("选择文件")
}

/** The three screenshot cards (upload slots 1 to 3); tapping a card picks its image. */
@Composable
internal fun LazyRowContent(
    img1Launcher: ManagedActivityResultLauncher<String, Uri?>,
    img2Launcher: ManagedActivityResultLauncher<String, Uri?>,
    img3Launcher: ManagedActivityResultLauncher<String, Uri?>,
    viewModel: UploadViewModel,
    isImg1: MutableState<String>,
    isImg2: MutableState<String>,
    isImg3: MutableState<String>
) {
    // Each card opens its own launcher with an image MIME filter, so the chosen image goes to that
    // launcher's result handler, which the caller supplies.
    Card(modifier = Modifier.padding(20.dp).safeClickable { img1Launcher.launch("image/*") }) {
        CapturePageUploadItem(viewModel, isImg1)
    }
    Card(modifier = Modifier.padding(20.dp).safeClickable { img2Launcher.launch("image/*") }) {
        with(CapturePageImageSlot2(viewModel, isImg2)) { Content() }
    }
    Card(modifier = Modifier.padding(20.dp).safeClickable { img3Launcher.launch("image/*") }) {
        with(CapturePageImageSlot3(viewModel, isImg3)) { Content() }
    }
}

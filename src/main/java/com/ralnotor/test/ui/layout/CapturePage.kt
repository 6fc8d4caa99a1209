/*
 * Builds a Compose screen for creating a project, plus helpers for picking, copying, sizing and
 * describing files, checking share links and editing tags. CapturePage starts two coroutines that
 * read user and upload data. It turns the project classes state into dropdown options and
 * registers four content pickers. Each picker copies the chosen file into the cache and passes it
 * to UploadViewModel.startUpload under its own slot index. All form state is held here and passed
 * to capturePageItem. The tag helpers keep tags wrapped in square brackets and report the joined
 * string through onTagsChange after each change.
 */
package com.ralnotor.test.ui.layout

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.ralnotor.test.UserViewModelFactory
import com.ralnotor.test.ViewModel.ToUploadViewModel
import com.ralnotor.test.ViewModel.UploadViewModel
import com.ralnotor.test.dao.UserViewModel
import com.ralnotor.test.error
import com.ralnotor.test.ui.view.ProjectViewModel
import com.ralnotor.test.ui.view.UiState
import java.io.File
import java.text.DecimalFormat
import kotlin.math.ln
import kotlin.math.pow
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CapturePage(
    navController: NavController,
    projectViewModel: ProjectViewModel = hiltViewModel(),
    uploadViewModel: UploadViewModel = viewModel() // 上传信息
) {
    val isIcon = remember { mutableStateOf("")}
    val isImg1 = remember { mutableStateOf("")}
    val isImg2 = remember { mutableStateOf("")}
    val isImg3 = remember { mutableStateOf("")}
    // Form fields and their error texts all start empty and are remembered here, so
    // capturePageItem reads and writes the same holders across recompositions.
    val name = remember { mutableStateOf("") }
    val detail = remember { mutableStateOf("") }
    val detailError = remember { mutableStateOf("") }

    val size = remember { mutableStateOf("") }
    val sizeError = remember { mutableStateOf("") }

    val nameError = remember { mutableStateOf("") }

    val url = remember { mutableStateOf("") }
    val urlError = remember { mutableStateOf("")}

    // Both start empty and are filled by the captureUserInfo coroutine from userState.
    val username = remember { mutableStateOf("") }
    val userToken = remember { mutableStateOf("") }

    val context = LocalContext.current
    val application = context.applicationContext as Application // 获取 Application 实例
    // The factory is needed because UserViewModel is built from the Application; viewModel only
    // uses it when no instance exists yet for this owner.
    val userViewModel: UserViewModel = viewModel(factory = UserViewModelFactory(application)) // 初始化 UserViewModel
    val toUploadViewModel: ToUploadViewModel = viewModel() // 初始化 ToUploadViewModel
    // initial = null, so userState holds null until userFlow first emits.
    val userState = userViewModel.userFlow.collectAsState(initial = null)
    // Set to true by the floating "添加项目" button and handed to capturePageItem with the rest of the
    // form state.
    val isUp = remember { mutableStateOf(false) }

    val tagString = remember { mutableStateOf("")}

    // 在组合时监听用户数据并同时启动数据采集
    LaunchedEffect(Unit) {
        // 启动用户数据采集协程
        launch {
            // LaunchedEffect(Unit) runs this block once per entry into composition. The two child
            // launches run side by side, so a long-running collector in one does not block the
            // other. Both are cancelled when the page leaves composition.
            captureUserInfo(
                userState = userState,
                username = username,
                userToken = userToken
            )
        }

        // 启动上传状态采集协程
        launch {
            captureToUpload(toUploadViewModel)
        }
    }

    // classesState.value is read inside the when below, so the options list is rebuilt whenever
    // the state changes.
    val classesState = projectViewModel.classesState // 从 ViewModel 中获取状态

    // 根据状态更新选项
    val options = when (val state = classesState.value) {
        is UiState.Loading -> {
            // 正在加载数据时显示默认选项
            listOf("请选择", "Option 2", "Option 3")  // 默认选项
        }

        is UiState.Success -> {
            // 获取数据，并提取 'classname' 字段
            state.data.map { it.classname }
        }

        is UiState.Error -> {
            // Loading and Error give the same placeholder list, whose first entry is the "请选择"
            // prompt.
            listOf("请选择", "Option 2", "Option 3")  // 错误时显示默认选项
        }
    }


    // 默认选中第一个选项
    var selectedOption = remember { mutableStateOf(options[0]) }
    // selectedOption above and expanded here are remembered without keys. selectedOption therefore
    // keeps the options[0] seen on first composition, even after a later Success changes the list.
    var expanded = remember { mutableStateOf(false) }


    // GetContent passes a null uri when the user cancels, so nothing happens then. Otherwise the
    // content is copied to a cache file by toFile and uploaded as slot 0. If the copy returns
    // null, only a log line is written.
    val launcher0 = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            val file = uri.toFile(context)
            if (file != null) {
                // 开始上传
                uploadViewModel.startUpload(0, file)
            } else {
                Log.e("Upload", "File conversion failed")
            }
        }
    }

    // Same flow as launcher0, uploading into slot 1.
    val launcher1 = rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            val file = uri.toFile(context)
            if (file != null) {
                // 开始上传
                uploadViewModel.startUpload(1, file)
            } else {
                Log.e("Upload", "File conversion failed")
            }
        }
    }

    // Same flow as launcher0, uploading into slot 2.
    val launcher2 = rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            val file = uri.toFile(context)
            if (file != null) {
                // 开始上传
                uploadViewModel.startUpload(2, file)
            } else {
                Log.e("Upload", "File conversion failed")
            }
        }
    }

    // Same flow as launcher0, uploading into slot 3.
    val launcher3 = rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            val file = uri.toFile(context)
            if (file != null) {
                // 开始上传
                uploadViewModel.startUpload(3, file)
            } else {
                Log.e("Upload", "File conversion failed")
            }
        }
    }



    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
               title = { Text("创建项目") },
               navigationIcon = {
                   // 使用 IconButton 来实现返回按钮
                   IconButton(
                       onClick = {
                           navController.navigateUp()
                       },
                       modifier = Modifier.padding(16.dp)  // padding 用于调整边距
                   ) {
                       // 显示返回箭头图标
                       androidx.compose.material3.Icon(
                           imageVector = Icons.Filled.ArrowBack, // 使用返回箭头图标
                           contentDescription = "Back Button",
                           modifier = Modifier.size(24.dp)
                       )
                   }
               }

           )
        },

        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text("添加项目") },
                icon = {
                    androidx.compose.material3.Icon(
                        imageVector = Icons.Rounded.Add,
                        contentDescription = ""
                    )
                },
                onClick = { isUp.value = true }
            )
        }
    ) { innerPadding -> // 使用 innerPadding 来避免 Scaffold 的内容与应用栏重叠
        Column(
            modifier = Modifier
                .padding(innerPadding)  // 使用 innerPadding 来保证内容不会与 topBar 重叠
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The list holds a single item containing the whole form, so the form scrolls as one
            // block inside the padded column.
            LazyColumn(
                horizontalAlignment = Alignment.CenterHorizontally, // 水平居中
            ) {

                item {
                    // Every state holder, launcher and view model is passed down, so the form
                    // layout lives in capturePageItem while its state stays owned by this page.
                    capturePageItem(
                        launcher0 = launcher0,
                        selectedOption = selectedOption,
                        isUp = isUp,
                        launcher1 = launcher1,
                        uploadViewModel = uploadViewModel,
                        launcher2 = launcher2,
                        launcher3 = launcher3,
                        isIcon = isIcon,
                        name = name,
                        nameError = nameError,
                        expanded = expanded,
                        options = options,
                        detail = detail,
                        detailError = detailError,
                        size = size,
                        context = context,
                        url = url,
                        toUploadViewModel = toUploadViewModel,
                        isImg1 = isImg1,
                        isImg2 = isImg2,
                        isImg3 = isImg3,
                        urlError = urlError,
                        sizeError = sizeError,
                        username = username,
                        userToken = userToken,
                        tagString = tagString
                    )
                }
            }
        }
    }
}




@Preview(showSystemUi = true, showBackground = true)
@Composable
fun ViewSee(){
    // Only a NavController is given; the view models come from the parameter defaults.
    CapturePage(rememberNavController())
}


// 自定义格式化函数
fun formatFileSize(bytes: Long): String {
    // Zero and negative sizes return the fixed text before the logarithm, which would be undefined
    // for them.
    if (bytes <= 0) return "0.00 B"
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    // digitGroups is the base-1024 exponent, capped at the last unit. For example, 1536 bytes
    // gives ln(1536)/ln(1024) ≈ 1.06, so 1; 1536/1024 = 1.5 gives "1.50 KB". Sizes of 1024 TB and
    // above stay in TB.
    val digitGroups = (ln(bytes.toDouble()) / ln(1024.0)).toInt().coerceAtMost(units.size - 1)
    val value = bytes / 1024.0.pow(digitGroups.toDouble())
    return DecimalFormat("#.00").format(value) + " ${units[digitGroups]}"
}


/**
 * Registers a launcher and returns a remembered lambda that opens the document picker. The
 * callback receives the uri, its size, its MIME type and its display name, and only for zip or apk
 * picks.
 */
@Composable
fun FilePicker(
    onFileSelected: (Uri, Long, String, String) -> Unit // 大小、MIME、名称
) : () -> Unit {
    val context = LocalContext.current
    // 注册ActivityResult回调
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK result carrying a data uri goes on; a cancelled pick is ignored.
            result.data?.data?.let { uri ->
                // 获取文件大小
                val fileSize = getFileSizeFromUri(context, uri)

                val fileType = getFileTypeByUri(context, uri)

                // Keeps the placeholder name when the query gives no cursor, the cursor has no
                // row, or the name is null.
                var fileName = "未知文件"
                context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (cursor.moveToFirst()) {
                        fileName = cursor.getString(nameIndex) ?: "未知文件"
                    }
                }

                // 校验 MIME 类型或扩展名
                val allowedMime = setOf(
                    "application/zip",
                    "application/x-zip-compressed",
                    "application/vnd.android.package-archive"
                ).contains(fileType.first)

                // A pick is accepted if either the MIME type is in the set or the name ends in
                // .zip or .apk, ignoring case. For example, "Pack.ZIP" reported as
                // application/octet-stream still passes through the extension.
                val allowedExt = fileName.lowercase().let {
                    it.endsWith(".zip") || it.endsWith(".apk")
                }

                if (!allowedMime && !allowedExt) {
                    // error is the project's own function. If it returns, return@let makes sure
                    // onFileSelected is not called for the rejected file.
                    error("仅支持选择zip或apk文件")
                    return@let
                }


                onFileSelected(uri, fileSize, fileType.first,fileName )
            }
        }
    }

    // 启动文件选择器
    return remember {
        {
            // CATEGORY_OPENABLE limits results to uris that can be opened as streams and queried
            // for OpenableColumns. That is what the size and name lookups above rely on.
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                // EXTRA_MIME_TYPES narrows what the picker offers, but the result handler still
                // checks MIME and extension itself.
                type = "*/*" // 支持所有类型，后续校验MIME
                putExtra(
                    Intent.EXTRA_MIME_TYPES,
                    arrayOf(
                        "application/zip",
                        "application/x-zip-compressed",
                        "application/vnd.android.package-archive",
                    )
                )
            }
            launcher.launch(intent)
        }
    }
}


/**
 * Returns the resolver's MIME type, or application/octet-stream when it has none, paired with a
 * description. FilePicker uses only the first value.
 */
@SuppressLint("Range")
fun getFileTypeByUri(context: Context, uri: Uri): Pair<String, String> {
    // 获取 MIME 类型，例如 "image/jpeg" 或 "application/pdf"
    val mimeType = context.contentResolver.getType(uri) ?: "application/octet-stream" // 默认类型

    // 根据 MIME 类型判断文件类型
    val fileType = when {
        // Prefix checks cover whole media families and exact matches cover document types. For
        // example, "image/png" maps to 图片文件, while "application/zip" falls through to 其他文件.
        mimeType.startsWith("image/") -> "图片文件"
        mimeType.startsWith("video/") -> "视频文件"
        mimeType.startsWith("audio/") -> "音频文件"
        mimeType == "application/pdf" -> "PDF 文件"
        mimeType == "application/msword" ||
                mimeType == "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> "Word 文件"
        mimeType == "application/vnd.ms-excel" ||
                mimeType == "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> "Excel 文件"
        else -> "其他文件"
    }

    // 返回 Pair 类型，MIME 类型和文件类型的描述
    return Pair(mimeType, fileType)
}

@SuppressLint("Range")
private fun getFileSizeFromUri(context: Context, uri: Uri): Long {
    // size stays 0 when the query returns no cursor or the cursor has no row. use accepts a null
    // cursor, and the safe calls skip the read in that case.
    var size: Long = 0
    context.contentResolver.query(uri, null, null, null, null).use { cursor ->
        val sizeIndex = cursor?.getColumnIndex(OpenableColumns.SIZE)
        if (cursor?.moveToFirst() == true) {
            size = cursor.getLong(sizeIndex ?: 0)
        }
    }
    return size
}


fun isUrl(str:String): Boolean{
    val regex = Regex(
        """
        ^(https?:)?//                # 匹配http://、https://（可选，适配80端口省略协议的情况）
        (?:[-\w]+\.)*?               # 允许0个或多个以点结尾的前缀（如www.），相似域名不匹配
        (lanzouw\.com|               # 目标域名1：lanzouw.com（支持任意前缀，如a.b.lanzoux.com）
        feijipan\.com|            # 目标域名2：www.feijix.com（固定www前缀）
        ilanzou\.com|           # 目标域名3：www.ilanzou.com（固定www前缀，你的蓝奏云优享域名）
        cloud\.189\.cn)              # 目标域名4：cloud.189.cn（固定前缀）
        (/[^\s]*)?$                  # 可选路径（支持任意非空白字符，如/s/O5mzG66R）
    """.trimIndent(),
        RegexOption.COMMENTS
    )
    // matchEntire requires the full string to match. RegexOption.COMMENTS makes the pattern's
    // whitespace and # notes ignored, so only the pattern text counts.
    val result = regex.matchEntire(str)

    // 调试输出
    println("URL: $str")
    println("是否匹配: ${result != null}")
    // Group 2 is the domain alternation. Group 1 is the optional scheme, and the subdomain group
    // does not capture.
    println("匹配到的域名: ${result?.groups?.get(2)?.value ?: "未匹配到目标域名"}")

    return result != null

}


/**
 * Copies the uri's content into a new file in cacheDir named after the current time in
 * milliseconds. Returns null if the stream cannot be opened or any exception occurs. The file is
 * left in the cache for the caller.
 */
fun Uri.toFile(context: Context): File? {
    return try {
        val inputStream = context.contentResolver.openInputStream(this) ?: return null
        val file = File(context.cacheDir, "upload_${System.currentTimeMillis()}")
        // The inner use closes the output file and the outer one closes the input stream, even if
        // copyTo throws.
        inputStream.use { file.outputStream().use { output ->
            inputStream.copyTo(output)
            output.flush()
        } }
        file
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}



@OptIn(ExperimentalLayoutApi::class)
@Composable
fun TagInputComponent(
    initialTags: List<String> = emptyList(),
    onTagsChange: (String) -> Unit
) {
    // Blank initial tags are dropped and the rest are stored in brackets. For example, ["a", " ",
    // "b"] becomes ["[a]", "[b]"]. initialTags is read only on first composition.
    val tags = remember { mutableStateListOf<String>().apply { addAll(initialTags.filter { it.isNotBlank() }.map { "[$it]" }) } }
    val newTagText = remember { mutableStateOf("") }
    // joinToString uses ", ", so the example above gives "[a], [b]".
    val combinedTag = remember { mutableStateOf(tags.joinToString()) }
    // Reports the starting combined string once, so the caller has a value before any edit.
    LaunchedEffect(Unit) {
        onTagsChange(combinedTag.value)
    }
    // 输入框
    OutlinedTextField(
        value = newTagText.value,
        onValueChange = { newTagText.value = it },
        label = { Text("输入标签") },
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        trailingIcon = {
            TextButton(
                onClick = {
                    addTag(tags, onTagsChange,newTagText,combinedTag)
                }
            ) {
                Text("添加")
            }
        },
        singleLine = true
    )

    // 标签列表
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Shows the first result of extractContentInSquareBrackets, falling back to the stored
        // bracketed text. tagChip gets the list and combinedTag so it can change them.
        tags.forEach { tag ->
            val displayTag = extractContentInSquareBrackets(tag).firstOrNull() ?: tag
            Surface(
                modifier = Modifier.padding(4.dp),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.primary
            ) {
                tagChip(
                    displayTag,onTagsChange,tag,tags,combinedTag
                )
            }
        }
    }
}

// 添加标签逻辑
internal fun addTag(tags: SnapshotStateList<String>,
                   onTagsChange: (String) -> Unit,
                   newTagText:  MutableState<String>,
                   combinedTag : MutableState<String>
) {
    // Trims the input, then ignores it if it is empty or if its bracketed form is already in the
    // list; the match is case-sensitive. For example, " kotlin " is added as "[kotlin]", and a
    // second "kotlin" is ignored. The field keeps its text only when the input is ignored. The
    // list is updated before the joined string is rebuilt, so the callback sees the new tag.
    val trimmedTag = newTagText.value.trim()
    if (trimmedTag.isNotEmpty() && "[$trimmedTag]" !in tags) {
        val formattedTag = "[$trimmedTag]"
        tags.add(formattedTag)
        newTagText.value = ""

        // 合并后的标签字符串（逗号分隔）
        combinedTag.value = tags.joinToString()

        // 回调合并结果
        onTagsChange(combinedTag.value)
    }
}

// 移除标签逻辑
internal fun removeTag(tags: SnapshotStateList<String>,
                      onTagsChange: (String) -> Unit,
                      combinedTag : MutableState<String>,
                      tagToRemove: String,
) {
    // remove drops the first equal entry. If the tag is absent the list is unchanged, but the
    // joined string is still rebuilt and reported.
    tags.remove(tagToRemove)

    // 合并后的标签字符串（逗号分隔）
    combinedTag.value = tags.joinToString()
    onTagsChange(combinedTag.value)
}

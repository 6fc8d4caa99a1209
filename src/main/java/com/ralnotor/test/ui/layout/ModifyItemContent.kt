/*
 * Builds the Compose edit screen for an app entry whose fields live in the shared ApkMessageUpload
 * object. Modify creates the view models, four image pickers (slot 0 for the icon, 1 to 3 for the
 * screenshots) and the per-screen form state, then hands it all to the private ModifyItemContent,
 * which renders the fields and writes edits straight back into ApkMessageUpload. The pickers feed
 * UploadViewModel.startUpload, and DynamicIconDisplay and ContentItem copy finished upload URLs
 * into ApkMessageUpload during composition. Saving starts when the floating button sets
 * isUploading; on the next composition ModifyItemContent may upload the chosen file, then
 * validates name and detail and calls ToUpDateViewModel.Upload with the assembled fields.
 */
package com.ralnotor.test.ui.layout

import android.app.Application
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.ImageLoader
import coil.compose.AsyncImage
import com.ralnotor.test.ApkMessageUpload
import com.ralnotor.test.Network.upload.FileUploader
import com.ralnotor.test.UserViewModelFactory
import com.ralnotor.test.ViewModel.ToUpDateViewModel
import com.ralnotor.test.ViewModel.UploadViewModel
import com.ralnotor.test.dao.UserViewModel
import com.ralnotor.test.error
import com.ralnotor.test.tip
import com.ralnotor.test.tools.BrowserUserAgentInterceptor
import com.ralnotor.test.ui.MainPage.All
import com.ralnotor.test.ui.util.safeClickable
import com.ralnotor.test.ui.view.ProjectViewModel
import com.ralnotor.test.ui.view.UiState
import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient

/**
 * Alternative image section with three clickable cards: card 1 opens launcher1 and leaves its
 * content to UploadImageRow, while cards 2 and 3 open launcher2 and launcher3 and show upload
 * slots 2 and 3 of viewModel.imageStates. A non-empty upload URL is copied into screenshot index 1
 * or 2 of ApkMessageUpload.publicApkScreen during composition; otherwise the screenshot already
 * stored at that index is shown. Upload slot n always maps to screenshot index n - 1.
 */
@Composable
internal fun LazyItemScope.ModifyItemContent(
    launcher1: ManagedActivityResultLauncher<String, Uri?>,
    launcher2: ManagedActivityResultLauncher<String, Uri?>,
    launcher3: ManagedActivityResultLauncher<String, Uri?>,
    viewModel: UploadViewModel
){
    Card(
        modifier = Modifier.padding(20.dp).safeClickable { launcher1.launch("image/*") }
    ) {
        // The first card's content is drawn by UploadImageRow, while launcher1 picks its
        // image.
        UploadImageRow(viewModel)
    }

    Card(
        modifier = Modifier.padding(20.dp).safeClickable { launcher2.launch("image/*") }
    ) {

        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "上传游戏详情图2", modifier = Modifier.padding(20.dp))

            // The upload slot is one ahead of the screenshot index: slot 2 here fills
            // publicApkScreen[1].
            val imageState = viewModel.imageStates[2]
            // Null and empty URLs both fail this test, since null == true is false, and fall
            // through to showing the stored screenshot.
            if (imageState.imageUrl?.isNotEmpty() == true) {
                // Store the freshly uploaded image as the second screenshot
                val temp = ApkMessageUpload.publicApkScreen.toMutableList()
                // The list is copied, edited and reassigned, so publicApkScreen is replaced rather
                // than mutated in place; index 1 must already exist or the assignment throws
                // IndexOutOfBoundsException.
                temp[1] = imageState.imageUrl
                ApkMessageUpload.publicApkScreen = temp

                AsyncImage(
                    model = ApkMessageUpload.publicApkScreen[1],
                    contentDescription = null,
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                )
            } else {
                // Show the already stored screenshot, fetched with a browser user agent
                val context = LocalContext.current
                // This loader is built inside the branch on each composition that reaches it; the
                // branch above loads freshly uploaded URLs with Coil's default loader instead.
                val imageLoader = ImageLoader.Builder(context)
                    .okHttpClient {
                        OkHttpClient.Builder()
                            .addInterceptor(BrowserUserAgentInterceptor())
                            .build()
                    }
                    .build()
                AsyncImage(
                    model = ApkMessageUpload.publicApkScreen[1],
                    contentDescription = null,
                    imageLoader = imageLoader,
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                )
            }
        }
    }

    Card(
        modifier = Modifier.padding(20.dp).safeClickable { launcher3.launch("image/*") }
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "上传游戏详情图3", modifier = Modifier.padding(20.dp))

            val imageState = viewModel.imageStates[3]
            if (imageState.imageUrl?.isNotEmpty() == true) {
                // Store the freshly uploaded image as the third screenshot
                val temp = ApkMessageUpload.publicApkScreen.toMutableList()
                // Same copy-and-reassign as the second card, here for index 2, which must exist in
                // the list.
                temp[2] = imageState.imageUrl
                ApkMessageUpload.publicApkScreen = temp
                AsyncImage(
                    model = imageState.imageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                )
            } else {
                // Show the already stored screenshot, fetched with a browser user agent
                val context = LocalContext.current
                val imageLoader = ImageLoader.Builder(context)
                    .okHttpClient {
                        OkHttpClient.Builder()
                            .addInterceptor(BrowserUserAgentInterceptor())
                            .build()
                    }
                    .build()
                AsyncImage(
                    model = ApkMessageUpload.publicApkScreen[2],
                    contentDescription = null,
                    imageLoader = imageLoader,
                    modifier = Modifier
                        .size(100.dp)
                        .clip(CircleShape)
                )
            }
        }
    }

}

/**
 * Main body of the edit form. Name, icon, size, screenshots and download name are edited in
 * ApkMessageUpload directly, while the detail text, tags, error texts and save flag come in as
 * holders owned by Modify, so their values outlive this call. selectedOption and isUploading are
 * Ref.ObjectRef wrappers: writing selectedOption.element is not observed by Compose, whereas
 * isUploading.element is a MutableState whose value switches on the save block below.
 */
@Composable
private fun ModifyItemContent(
    screenshotLauncher1: ManagedActivityResultLauncher<String, Uri?>,
    screenshotLauncher2: ManagedActivityResultLauncher<String, Uri?>,
    screenshotLauncher3: ManagedActivityResultLauncher<String, Uri?>,
    expanded: MutableState<Boolean>,
    selectedOption: Ref.ObjectRef<String>,
    options: List<String>,
    publicApkMessage: MutableState<String>,
    tagString: MutableState<String>,
    startTags: List<String>,
    nameError: MutableState< String>,
    detailError: MutableState<String>,
    urlError: MutableState<String>,
    sizeError: MutableState<String>,
    username: MutableState<String?>,
    userToken: MutableState<String?>,
    isUploading: Ref.ObjectRef<MutableState<Boolean>>,
    toUpDateViewModel: ToUpDateViewModel,
    context: Context,
    iconLauncher: ManagedActivityResultLauncher<String, Uri?>,
    uploadViewModel: UploadViewModel
) {
    /**
     * 添加切换成卡片
     */
    Card(
        modifier = Modifier
            .padding(16.dp)
            .safeClickable(
                onClick = {
                    iconLauncher.launch("image/*")

                }
            ),
        elevation =  CardDefaults.cardElevation(6.dp)
    ) {
        // The icon card opens iconLauncher (upload slot 0) and shows whichever icon
        // DynamicIconDisplay resolves.
        DynamicIconDisplay(uploadViewModel)
    }
    /**
     * 应用名称
     */
    TextField(
        value = ApkMessageUpload.publicApkName,
        onValueChange = { ApkMessageUpload.publicApkName = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        label = {
            // 有错误时显示错误信息
            Text(
                if (nameError.value.isNotEmpty()) nameError.value else "应用名称*",style= MaterialTheme.typography.bodySmall
            )
        },
        leadingIcon = {
            Text(
                "输入应用名称*",style= MaterialTheme.typography.bodySmall
            )
        },
        colors = TextFieldDefaults.colors(
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        ),
        shape = RoundedCornerShape(8.dp)
    )


    // Only admins get the class dropdown; for everyone else the class is overwritten with a fixed
    // value on each composition, so a non-admin always saves under that class whatever was stored
    // before.
    if (All.isAdmin){
        Row(
            modifier = Modifier
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            Text("请选择你的分类类型:", style = MaterialTheme.typography.titleSmall)
            Column {
                Button(
                    onClick = { expanded.value = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                ) {
                    // selectedOption is a plain Ref, not state; this label shows a new pick only
                    // because the same click also writes expanded.value, which recomposes the row.
                    Text(selectedOption.element)
                }

                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false }
                ) {
                    // options come from Modify: the loaded class names, or just the stored class
                    // while those are unavailable.
                    options.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(option) },
                            onClick = {
                                selectedOption.element = option
                                expanded.value = false
                            }
                        )
                    }
                }
            }
        }
    }else{
        selectedOption.element="萌友分享"
    }

    TextField(
        value = publicApkMessage.value,
        onValueChange = { publicApkMessage.value = it },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        label = {
            // 有错误时显示错误信息
            Text(
                if (detailError.value.isNotEmpty()) detailError.value else "应用详情*",style= MaterialTheme.typography.bodySmall
            )
        },
        leadingIcon = {
            Text(
                "输入应用详情*",style= MaterialTheme.typography.bodySmall
            )
        },
        minLines = 1,
        // 动态变化多行内容
        singleLine = false,
        colors = TextFieldDefaults.colors(
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        ), // 将输入框的外框设置为透明
        shape = RoundedCornerShape(8.dp)  // 设置圆角

    )

    // Package file picked in this session, kept across recompositions; null means no new file, and
    // then saving sends the stored download name unchanged.
    var fileInfo by remember {
        mutableStateOf<ModifyItemFileInfo?>(null)
    }
    // Remembered without keys, so the same callback instance reaches FilePicker on every
    // composition; it writes through the delegated fileInfo state, which recomposes the form.
    val onFilePicked: (Uri, Long, String, String) -> Unit =
        remember {
            { uri, size, type, display_name ->
                val formattedSize = when {
                    // Worked example: 1,572,864 bytes is 1.5 × 1024 × 1024 and formats as "1.50
                    // MB"; 2048 gives "2.00 KB"; zero or a negative size falls to the last branch
                    // and prints as the bare number. String.format uses the default locale, so the
                    // decimal separator can differ.
                    size >= 1024 * 1024 -> String.format("%.2f MB", size / (1024.0 * 1024))
                    size >= 1024 -> String.format("%.2f KB", size / 1024.0)
                    size > 0 -> "${size} B"
                    else -> size.toString()
                }
                // 保存原始字节数，显示时再格式化
                fileInfo = ModifyItemFileInfo(
                    fileName = display_name,
                    fileType = type,
                    fileSize = size.toString(),
                    fileUri = uri.toString()
                )
            }
        }
    // FilePicker returns the action wired to the button below; the picked file's uri, size, MIME
    // type and display name arrive through onFilePicked.
    val pickFile = FilePicker(onFilePicked)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
        ,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {

        Button(onClick = pickFile) {
            Text("选择文件")
        }

        // Runs on every composition while a file is chosen, so publicApkSize follows the latest
        // pick; Upload later sends it after the name.
        fileInfo?.let { info ->
            ApkMessageUpload.publicApkSize = formatFileSize(info.fileSize.toLong())
            Text("已选择文件 "+" 大小: ${ ApkMessageUpload.publicApkSize}",modifier = Modifier.padding(top=20.dp))
        }
    }
    // Save pipeline, entered once the floating button sets the flag. It runs as part of
    // composition, and each of its paths (upload success, upload failure, no file) ends by setting
    // the flag back to false.
    if (isUploading.element.value)
    {
        fileInfo?.let{
            // fileInfo is a delegated state property, so Kotlin cannot smart-cast it inside let
            // and the fields are read with !!.
            val fileName = fileInfo!!.fileName
            val uriString= fileInfo!!.fileUri
            val fileType=fileInfo!!.fileType
            val fileSize = fileInfo!!.fileSize
            // Keyed by the URI string so the provider is rebuilt only for a different file; each
            // call opens a fresh stream from the content resolver and turns a null result into an
            // IOException.
            val inputStreamProvider = remember(uriString) {
                {
                    context.contentResolver.openInputStream(android.net.Uri.parse(uriString))
                        ?: throw IOException("无法获取文件流")
                }
            }
            // The upload name is the display name with the current epoch seconds appended:
            // game.apk at a clock of 1234567 ms becomes game.apk1234. It is stored so Upload sends
            // this same name.
            ApkMessageUpload.publicApkUrl = fileName+(System.currentTimeMillis()/1000).toString()
            // FileUploader gets the parsed Uri, the upload name, the MIME type and the stream
            // provider, and reports through the trailing callback with a success flag and a
            // message.
            FileUploader(
                Uri.parse(uriString), ApkMessageUpload.publicApkUrl, fileType, inputStreamProvider
            ) { success, msg ->
                if (success)
                {
                        isUploading.element.value=false
                        Log.d(TAG,"CapturePage: $msg"+"//"+ApkMessageUpload.publicApkUrl)
                        tip(msg)
                        // Validation happens only after the file upload succeeded: a blank name or
                        // detail sets that field's error text, which the TextField labels then
                        // show in place of their captions.
                        nameError.value = if(ApkMessageUpload.publicApkName.isBlank()) "需要应用名称" else ""
                        detailError.value = if(publicApkMessage.value.isBlank()) "需要应用详情" else ""
                        if(urlError.value.isEmpty() && nameError.value.isEmpty() && detailError.value.isEmpty() && sizeError.value.isEmpty()){
                            Log.d(TAG,"CapturePage: ${username.value}")
                            val name = username.value
                            // Upload needs both a username and a token; if either is still null,
                            // nothing is sent and no message is shown.
                            if (name != null) {
                                val token = userToken.value
                                if (token != null) {
                                    // The name argument joins name and size with ';', so Foo and
                                    // 1.50 MB give "Foo;1.50 MB". The detail is the edited text
                                    // followed by tagString with every comma removed, so "Nice"
                                    // plus "[a],[b]" gives "Nice[a][b]". Screenshot indices 0 to 2
                                    // exist because Modify padded the list.
                                    toUpDateViewModel.Upload(
                                        ApkMessageUpload.publicAppId,
                                        name,
                                        token,
                                        "${ApkMessageUpload.publicApkName};${ApkMessageUpload.publicApkSize}",
                                        ApkMessageUpload.publicApkIcon,
                                        selectedOption.element,
                                        publicApkMessage.value+tagString.value.replace(",",""),
                                        ApkMessageUpload.publicApkScreen[0],
                                        ApkMessageUpload.publicApkScreen[1],
                                        ApkMessageUpload.publicApkScreen[2],
                                        ApkMessageUpload.publicApkUrl
                                    )
                                }
                            }



                        }
                    }
                else{
                    // On failure the message goes to error and the flag is cleared; fileInfo stays
                    // set, so the next save tries the same file again.
                    error(msg)
                    isUploading.element.value=false

                }

            }
        }
        // Without a new file the flag is cleared at once and the same validation and Upload run
        // straight away, sending the stored publicApkUrl unchanged.
        if (fileInfo==null){
            isUploading.element.value=false
            nameError.value = if(ApkMessageUpload.publicApkName.isBlank()) "需要应用名称" else ""
            detailError.value = if(publicApkMessage.value.isBlank()) "需要应用详情" else ""
            if(urlError.value.isEmpty() && nameError.value.isEmpty() && detailError.value.isEmpty() && sizeError.value.isEmpty()){
                Log.d(TAG,"CapturePage: ${username.value}")
                val name = username.value
                if (name != null) {
                    val token = userToken.value
                    if (token != null) {
                        toUpDateViewModel.Upload(
                            ApkMessageUpload.publicAppId,
                            name,
                            token,
                            "${ApkMessageUpload.publicApkName};${ApkMessageUpload.publicApkSize}",
                            ApkMessageUpload.publicApkIcon,
                            selectedOption.element,
                            publicApkMessage.value+tagString.value.replace(",",""),
                            ApkMessageUpload.publicApkScreen[0],
                            ApkMessageUpload.publicApkScreen[1],
                            ApkMessageUpload.publicApkScreen[2],
                            ApkMessageUpload.publicApkUrl
                        )
                    }
                }



            }

        }

    }

    val tags = remember(tagString.value) {
        extractContentInSquareBrackets(tagString.value)
    }

    // TagInputComponent starts from the tags parsed out of the stored detail and reports its
    // current text into tagString, which the save appends to the detail.
    TagInputComponent(startTags,{tagString.value = it})

    // All three screenshot cards sit in one LazyRow item, so they are composed together rather
    // than one by one as they scroll in.
    LazyRow {
        item {
            val localContext = LocalContext.current
            Card(
                modifier = Modifier
                    .padding(horizontal = 5.dp)
                    .border(
                        border = BorderStroke(2.dp, Color.Transparent),
                        shape = androidx.compose.foundation.shape.RoundedCornerShape(10.dp)
                    ),
                elevation = CardDefaults.cardElevation(4.dp)
            ) {

                // Each card pairs screenshot index i with launchers[i + 1] from Modify. Deleting
                // clears both the stored screenshot and upload slot i + 1; if that slot kept its
                // URL, ContentItem would copy it back into the screenshot list on the next
                // recomposition.
                ContentItem(
                    screenshotLauncher = screenshotLauncher1,
                    onSelectClick = {
                        screenshotLauncher1.launch("image/*")
                    },
                    modfiy = uploadViewModel,
                    onDeleteClick = {
                        ApkMessageUpload.removickeSaveScreen(screenindex = 0)
                        uploadViewModel.clearUploadState(1)
                        deleteImageFromCache(localContext, 0)
                    },
                    horizontalL = 0,
                    horizontalR = 1,
                    strokecolor = Color.Gray
                )
            }
            Card(
                modifier = Modifier
                    .padding(horizontal = 5.dp)
                    .border(
                        border = BorderStroke(2.dp, Color.Transparent),
                        shape = androidx.compose.foundation.shape.RoundedCornerShape(10.dp)
                    ),
                elevation = CardDefaults.cardElevation(4.dp)
            ) {
                ContentItem(
                    screenshotLauncher = screenshotLauncher2,
                    onSelectClick = {
                        screenshotLauncher2.launch("image/*")
                    },
                    modfiy = uploadViewModel,
                    onDeleteClick = {
                        ApkMessageUpload.removickeSaveScreen(screenindex = 1)
                        uploadViewModel.clearUploadState(2)
                        deleteImageFromCache(localContext, 1)
                    },
                    horizontalL = 1,
                    horizontalR = 2,
                    strokecolor = Color.Gray
                )
                }
            Card(
                modifier = Modifier
                    .padding(horizontal = 5.dp)
                    .border(
                        border = BorderStroke(2.dp, Color.Transparent),
                        shape = androidx.compose.foundation.shape.RoundedCornerShape(10.dp)
                    ),
                elevation = CardDefaults.cardElevation(4.dp)
            ) {

                ContentItem(
                    screenshotLauncher = screenshotLauncher3,
                    onSelectClick = {
                        screenshotLauncher3.launch("image/*")
                    },
                    modfiy = uploadViewModel,
                    onDeleteClick = {
                        ApkMessageUpload.removickeSaveScreen(screenindex = 2)
                        uploadViewModel.clearUploadState(3)
                        deleteImageFromCache(localContext, 2)
                    },
                    horizontalL = 2,
                    horizontalR = -1,
                    strokecolor = Color.Gray
                )
            }


        }
    }

}

/** Screen "Modify": edits the app held in ApkMessageUpload and sends it with UpdateApk. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Modify(
    navController: NavController,
    projectViewModel: ProjectViewModel = hiltViewModel(),
    uploadViewModel: UploadViewModel = viewModel()
) {
    // The application context feeds UserViewModelFactory; the cast holds because an Android app's
    // applicationContext is its Application.
    val context = LocalContext.current
    val application = context.applicationContext as Application
    val userViewModel: UserViewModel = viewModel(factory = UserViewModelFactory(application))
    val toUpDateViewModel: ToUpDateViewModel = viewModel()
    // userFlow starts as null until its first emission; the effect below reruns whenever the
    // collected user changes and passes both holders to syncUserFields.
    val userState = userViewModel.userFlow.collectAsState(initial = null)
    val username = remember { mutableStateOf<String?>(null) }
    val userToken = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(userState.value) { syncUserFields(userState, username, userToken) }
    // Keyed on Unit, so collectUpdateInfo starts once when the screen enters composition and is
    // cancelled when it leaves.
    LaunchedEffect(Unit) { collectUpdateInfo(toUpDateViewModel) }

    // The stored detail ends with its tags ("detail[a] [b]"); they go back into the tag input.
    val startTags = remember { extractContentInSquareBrackets(ApkMessageUpload.publicApkMessage) }
    val publicApkMessage = remember {
        // The editable detail is the stored one with every bracketed part removed and then
        // trimmed: "Nice game [rpg] [free]" becomes "Nice game". Tags come back only when the save
        // appends tagString.
        mutableStateOf(ApkMessageUpload.publicApkMessage.replace(Regex("\\[[^\\]]*\\]"), "").trim())
    }
    val tagString = remember { mutableStateOf("") }
    val nameError = remember { mutableStateOf("") }
    val detailError = remember { mutableStateOf("") }
    val urlError = remember { mutableStateOf("") }
    val sizeError = remember { mutableStateOf("") }
    val expanded = remember { mutableStateOf(false) }
    // A Ref rather than state: ModifyItemContent writes the chosen class into element, and
    // remember keeps the same Ref, so the choice survives recomposition.
    val selectedOption = remember { Ref.ObjectRef<String>().apply { element = ApkMessageUpload.publicApkClass } }
    // The Ref wraps a MutableState so the child can set the flag while Compose still observes
    // reads of its value.
    val isUploading = remember { Ref.ObjectRef<MutableState<Boolean>>().apply { element = mutableStateOf(false) } }
    // Recomputed on every composition from the class list state; until that state is a Success,
    // the only option is the current class.
    val options = (projectViewModel.classesState.value as? UiState.Success)?.data?.map { it.classname }
        ?: listOf(ApkMessageUpload.publicApkClass)
    // The form reads and writes three screenshot slots
    if (ApkMessageUpload.publicApkScreen.size < 3) {
        // Padding example: ["a"] becomes ["a", "", ""]; a list of three or more is left as it is,
        // so indices 0 to 2 can be read below.
        ApkMessageUpload.publicApkScreen = (ApkMessageUpload.publicApkScreen + List(3) { "" }).take(3)
    }
    // Launcher i uploads into slot i: 0 is the icon, 1 to 3 the screenshots
    val launchers = (0..3).map { index ->
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.toFile(context)?.let { uploadViewModel.startUpload(index, it) }
        }
    }

    // The floating button only raises isUploading; the actual save runs in ModifyItemContent on
    // the recomposition that follows.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("修改项目") },
                navigationIcon = { BackButton(navController) }
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text("保存修改") },
                icon = { Icon(imageVector = Icons.Rounded.Check, contentDescription = "") },
                onClick = { isUploading.element.value = true }
            )
        }
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.padding(innerPadding).fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item {
                // launchers[0] is passed last as the icon launcher; 1 to 3 go to the screenshot
                // cards in order.
                ModifyItemContent(
                    launchers[1], launchers[2], launchers[3], expanded, selectedOption, options,
                    publicApkMessage, tagString, startTags, nameError, detailError, urlError, sizeError,
                    username, userToken, isUploading, toUpDateViewModel, context, launchers[0], uploadViewModel
                )
            }
        }
    }
}

/**
 * fileSize holds the raw byte count as a decimal string, parsed back with toLong before
 * formatting; fileUri is the picked Uri as a string, turned back with Uri.parse at upload time.
 */
data class ModifyItemFileInfo(val fileName: String, val fileType: String, val fileSize: String, val fileUri: String)

/** Icon card of the edit form: a newly uploaded icon (slot 0) replaces the stored one. */
@Composable
private fun ColumnScope.DynamicIconDisplay(uploadViewModel: UploadViewModel) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = "上传游戏图标", modifier = Modifier.padding(20.dp))
        val iconUrl = uploadViewModel.imageStates[0].imageUrl
        if (!iconUrl.isNullOrEmpty()) {
            // The upload URL is written into the shared icon field during composition, so Upload
            // sends the new icon; while slot 0 is null or empty the stored icon stays.
            ApkMessageUpload.publicApkIcon = iconUrl
        }
        AsyncImage(
            model = ApkMessageUpload.publicApkIcon,
            contentDescription = null,
            modifier = Modifier.size(100.dp).clip(CircleShape)
        )
    }
}

/** Screenshot slot horizontalL of the edit form: a newly uploaded image (upload slot horizontalL + 1) replaces the stored one. */
@Composable
private fun ContentItem(
    screenshotLauncher: ManagedActivityResultLauncher<String, Uri?>,
    onSelectClick: () -> Unit,
    modfiy: UploadViewModel,
    onDeleteClick: () -> Unit,
    horizontalL: Int,
    horizontalR: Int,
    strokecolor: Color
) {
    // The upload slot is one ahead of the screenshot index, so horizontalL 2 reads imageStates[3].
    val uploaded = modfiy.imageStates[horizontalL + 1].imageUrl
    // Writes only when the URL differs from the stored one, so later recompositions leave the list
    // alone; the list is copied and reassigned rather than mutated.
    if (!uploaded.isNullOrEmpty() && ApkMessageUpload.publicApkScreen[horizontalL] != uploaded) {
        ApkMessageUpload.publicApkScreen = ApkMessageUpload.publicApkScreen.toMutableList().also { it[horizontalL] = uploaded }
    }
    Column(
        modifier = Modifier
            .border(BorderStroke(1.dp, strokecolor), RoundedCornerShape(10.dp))
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("详情图${horizontalL + 1}", style = MaterialTheme.typography.bodySmall)
        // Tapping the image opens this slot's picker directly, the same launcher the callers'
        // onSelectClick opens from the select button.
        AsyncImage(
            model = ApkMessageUpload.publicApkScreen[horizontalL],
            contentDescription = null,
            modifier = Modifier
                .size(100.dp)
                .clip(RoundedCornerShape(8.dp))
                .safeClickable { screenshotLauncher.launch("image/*") }
        )
        Row {
            TextButton(onClick = onSelectClick) { Text("选择") }
            TextButton(onClick = onDeleteClick) { Text("删除") }
        }
    }
}

/**
 * Screenshot slot [index] was cleared. Uri.toFile names its copies by time alone, so the slot's copy can't be told
 * from the other slots' (whose uploads may still read theirs): nothing is deleted.
 */
internal fun deleteImageFromCache(context: Context, index: Int) {
    Log.d(TAG, "deleteImageFromCache: $index")
}

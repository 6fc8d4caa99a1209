/*
 * Shows one app's detail screen and drives its download. Screen state starts as placeholders built
 * from appSrc and the route arguments. LaunchedEffects then replace it with the app record from
 * AppMessage and the uploader from OtherUserMessage, and copy the app fields into
 * ApkMessageUpload. The bottom button starts a chain through three view models: AddDownload emits,
 * the stored link is turned into a URL if needed and sent to AnalysiaViewModel, and a successful
 * parse becomes a DownloadTask for DownloadViewModel. Under the info item the list shows details
 * when state is 0, otherwise ratings and comments, and the top-level showCategorySelector flag
 * opens the favourite dialog.
 */
package com.ralnotor.test.ui.MainPage

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ralnotor.test.ApkMessageUpload
import com.ralnotor.test.Favorite.FavoriteViewModel
import com.ralnotor.test.Network.ApkData
import com.ralnotor.test.Network.ApkMessage
import com.ralnotor.test.Network.OtherUserModel
import com.ralnotor.test.Network.OtherUsrData
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.Network.download.AnalysiaViewModel
import com.ralnotor.test.Network.download.DownloadViewModel
import com.ralnotor.test.Network.upload.UploadManager
import com.ralnotor.test.ProjectDetail
import com.ralnotor.test.UserMessage
import com.ralnotor.test.ViewModel.AddDownload
import com.ralnotor.test.ViewModel.AddStarViewModel
import com.ralnotor.test.ViewModel.AppMessage
import com.ralnotor.test.ViewModel.OtherUserMessage
import com.ralnotor.test.ViewModel.StarViewModel
import com.ralnotor.test.appSrc
import com.ralnotor.test.dao.DownloadTask
import com.ralnotor.test.dao.TaskStatus
import com.ralnotor.test.error
import com.ralnotor.test.tip
import com.ralnotor.test.tools.DirectoryManager
import com.ralnotor.test.tools.Result

/** Opened by the favourite button of AppDownlodTopBarActions: choose the category to favourite into. */
internal var showCategorySelector by mutableStateOf(false)

/**
 * 应用详情页：id 为应用 id，name 为上传者用户名（图标和名称由打开它的列表预先写入 appSrc）。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppDownlod(navController: NavController, id: String, name: String) {
    // Context serves the Coil image requests, UploadManager and the filesDir fallback for download
    // paths.
    val context = LocalContext.current
    val appMessage: AppMessage = viewModel()
    val otherUserMessage: OtherUserMessage = viewModel()
    val starViewModel: StarViewModel = viewModel()
    val addStarViewModel: AddStarViewModel = viewModel()
    val addDownload: AddDownload = viewModel()
    val analysiaViewModel: AnalysiaViewModel = viewModel()
    val favoriteViewModel: FavoriteViewModel = viewModel()
    // All but DownloadViewModel come from viewModel(); DownloadViewModel comes from hiltViewModel,
    // so it is built with its injected dependencies. Both take the current ViewModelStoreOwner, so
    // the same instances survive recomposition.
    val downloadViewModel: DownloadViewModel = hiltViewModel()

    // Placeholder shown until AppState emits: icon and name come from appSrc and the uploader name
    // from the route, and everything else is empty or zero. Before loading, apkname has no ';', so
    // substringBefore(";") yields the whole appSrc name and size stays empty.
    val apkMessage = remember {
        mutableStateOf(ApkMessage(0, ApkData(0, "", appSrc.appIcon, appSrc.appName, emptyList(), "", "", name, "", 0.0, "", "", 0), ""))
    }
    // Placeholder uploader with the route name in two of its string fields, so the uploader card
    // has text before OtherUserMessage answers.
    val userMessage = remember {
        mutableStateOf(OtherUserModel(0, OtherUsrData("", 0, "", 0, "", 0, "", 0, 0, "", 0, "", "", 0, 0, 0, name, 0, "", "", "", name, "", ""), ""))
    }
    // Size text, taken from apkname after ';'; it is empty until loaded, or when apkname has no
    // ';'.
    val size = remember { mutableStateOf("") }
    // Selected tab, handed as MutableState to AppDownlodInfoItem: 0 shows the detail item, and any
    // other value shows the rating and comment items.
    val state = remember { mutableStateOf(0) }
    // No ratings yet: average 0, count 0 and five zero buckets. RatingContent reads the buckets in
    // reverse, so the last one is shown as 5星.
    val ratingData = remember { mutableStateOf(RatingData(0f, 0, listOf(0, 0, 0, 0, 0))) }
    // Passed to startRatingLoading and collectCommentRatings, and read by RatingContent to show
    // its loading line.
    val ratingLoading = remember { mutableStateOf(false) }
    // remember(id) keeps one favourite flow per app id and replaces it when id changes; the icon
    // reads false until the flow emits. id must be a decimal integer string, since toInt() throws
    // NumberFormatException otherwise, here and in each other id.toInt() of this screen.
    val isFavorite = remember(id) { favoriteViewModel.isGameFavorite(id.toInt()) }.collectAsState(initial = false)

    // Keyed on id, so a new id cancels the running collection and loads the other app. Each
    // AppState emission replaces the screen's record and refreshes the size and the
    // ApkMessageUpload fields.
    LaunchedEffect(id) {
        appMessage.Login(id.toInt())
        appMessage.AppState.collect { apk ->
            apkMessage.value = apk
            // apkname is "名称;大小"
            size.value = apk.data.apkname.substringAfter(";", "")
            // 编辑页（Modify）从这里的信息开始
            ApkMessageUpload.publicAppId = id
            // With apkname "游戏;35MB" the shared name becomes "游戏" and the size "35MB"; with no ';'
            // the name is the whole string and the size is empty.
            ApkMessageUpload.publicApkName = apk.data.apkname.substringBefore(";")
            ApkMessageUpload.publicApkSize = size.value
            ApkMessageUpload.publicApkIcon = apk.data.apkicon
            ApkMessageUpload.publicApkClass = apk.data.classname
            ApkMessageUpload.publicApkMessage = apk.data.introduce
            ApkMessageUpload.publicApkScreen = apk.data.apkscreen
            ApkMessageUpload.publicApkUrl = apk.data.apkdownurl
        }
    }
    // Keyed on name, so the uploader is reloaded only when the route's user changes; every
    // emission replaces the whole uploader record.
    LaunchedEffect(name) {
        otherUserMessage.Login(name)
        otherUserMessage.AppState.collect { userMessage.value = it }
    }
    // Starts the rating request again whenever id changes. The results are collected by a separate
    // Unit-keyed effect, so that collection is not restarted with id.
    LaunchedEffect(id) { startRatingLoading(starViewModel, id.toInt(), ratingLoading) }
    LaunchedEffect(Unit) { collectCommentRatings(starViewModel, ratingData, ratingLoading) }
    LaunchedEffect(Unit) { collectAddStar(addStarViewModel) }
    // 评分后重新取评分统计
    LaunchedEffect(Unit) {
        // Each AddStar emission requests the rating stats for this app again, using the id
        // captured when this Unit-keyed effect started.
        addStarViewModel.getAddStar().collect { startRatingLoading(starViewModel, id.toInt(), ratingLoading) }
    }
    // 下载：记录下载（Appdown）→（应用内上传的文件名先取其下载链接）→ 解析分享链接 → 下载任务
    LaunchedEffect(Unit) {
        addDownload.getAppDown().collect {
            val url = apkMessage.value.data.apkdownurl
            if ("://" in url) analysiaViewModel.Login(url)
            else UploadManager(context).getFileDownloadUrl(url)
                .onSuccess { analysiaViewModel.Login(it) }
                .onFailure { error(it.message ?: "获取下载链接失败") }
        }
    }
    LaunchedEffect(Unit) {
        // Three outcomes: a Success whose payload reports success queues a download, a Success
        // reporting failure shows the server's msg, and Result.Error shows a fixed text. Nothing
        // is queued in the last two cases.
        analysiaViewModel.UrlState.collect { result ->
            when (result) {
                is Result.Success -> if (result.data.success) {
                    // The file is named after the part of apkname before ';', used as it is with
                    // no extension added.
                    val appName = apkMessage.value.data.apkname.substringBefore(";")
                    // Falls back to the app's internal files directory when getTargetDirPath
                    // returns null. For example, dir "D" and name "N" give the path "D/N".
                    val dir = DirectoryManager.getTargetDirPath() ?: context.filesDir.path
                    downloadViewModel.startDownload(
                        DownloadTask(
                            url = result.data.data.directLink,
                            fileName = appName,
                            filePath = "$dir/$appName",
                            status = TaskStatus.DOWNLOADING,
                            iconurl = apkMessage.value.data.apkicon,
                            size = size.value,
                        )
                    )
                    // The tip follows the startDownload call, so it marks the task as queued, not
                    // finished.
                    tip("已加入下载")
                } else {
                    error(result.data.msg)
                }
                is Result.Error -> error("下载链接解析失败")
            }
        }
    }

    // The back icon pops this screen with navigateUp. The top-bar actions come from
    // AppDownlodTopBarActions, whose returned block is invoked with the actions row as receiver.
    // The bottom button does not download directly: it calls addDownload.Login, and the AppDown
    // collector above continues the chain.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("应用详情") },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = { AppDownlodTopBarActions(isFavorite, favoriteViewModel, id, navController, apkMessage)(this) }
            )
        },
        bottomBar = {
            Button(
                onClick = { addDownload.Login(id.toInt()) },
                modifier = Modifier.fillMaxWidth().padding(16.dp)
            ) {
                Text("下载")
            }
        }
    ) { innerPadding ->
        LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // The AppDownlod*Item helpers return LazyItemScope blocks, invoked here with the item
            // scope as receiver. The info item is always first and receives the tab state.
            item { AppDownlodInfoItem(context, apkMessage, size, state)(this) }
            if (state.value == 0) {
                item { AppDownlodDetailItem(navController, apkMessage, userMessage)(this) }
            } else {
                item {
                    // Each star tap submits the rating with the stored username and token, the app
                    // id and the star count as a string, so 4 becomes "4".
                    RatingContent(ratingData.value, ratingLoading.value) { star ->
                        addStarViewModel.Login(UserMessage.username, UserMessage.usertoken, id, star.toString())
                    }
                }
                item { AppDownlodCommentItem(id)(this) }
            }
        }
    }

    // showCategorySelector is top-level state, not remembered per screen. Its value therefore
    // outlives this composable, and the dialog's callbacks set it back to false.
    if (showCategorySelector) {
        // The dialog reads apkMessage when favouriting, so the saved values are whatever the
        // screen holds at that moment, placeholders included.
        CategorySelector(favoriteViewModel, apkMessage.value.data, id.toInt())
    }
}

/** 头部卡片：图标、名称、分类、更新时间 */
@Composable
fun AppDownlodCardContent(context: Context, apkmessage: MutableState<ApkMessage>) {
    // The name shows apkname up to ';', wrapped to at most two lines with an ellipsis; the class
    // and update time are shown raw.
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(
            model = ImageRequest.Builder(context).data(apkmessage.value.data.apkicon).crossfade(true).build(),
            contentDescription = "应用图标",
            modifier = Modifier.size(72.dp).clip(RoundedCornerShape(16.dp))
        )
        Column(modifier = Modifier.padding(start = 16.dp)) {
            Text(
                text = apkmessage.value.data.apkname.substringBefore(";"),
                style = MaterialTheme.typography.titleLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                text = apkmessage.value.data.classname,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.secondary
            )
            Text(
                text = "更新于 ${apkmessage.value.data.apkupdate}",
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/** 评分、下载次数、大小、检测、分级一行 */
@Composable
fun LazyItemScope.AppDownlodRowItem(apkmessage: MutableState<ApkMessage>, size: MutableState<String>) {
    // Builds an AppDownlodItemContent from the record and size, and calls its Content with that
    // object as receiver.
    with(AppDownlodItemContent(apkmessage, size)) { Content() }
}

@Composable
fun AppDownlodTabLabel(textColor: Color, title: String) {
    Text(text = title, color = textColor, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
}

@Composable
fun AppDownlodInfoIcon() {
    Icon(Icons.Outlined.Info, contentDescription = "应用信息")
}

@Composable
fun AppDownlodFavoriteIconContent(isFavorite: State<Boolean>) {
    // Icon, description and tint all switch on isFavorite. The description names what a tap would
    // do, so it reads 取消收藏 while the app is favourited.
    Icon(
        imageVector = if (isFavorite.value) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
        contentDescription = if (isFavorite.value) "取消收藏" else "收藏",
        tint = if (isFavorite.value) Color.Red else MaterialTheme.colorScheme.onSurface
    )
}

@Composable
fun AppDownlodUpdateHistoryIcon() {
    Icon(Icons.Filled.History, contentDescription = "下载历史")
}

@Composable
fun AppDownlodEditIcon() {
    Icon(Icons.Filled.Edit, contentDescription = "编辑")
}

/** 详情页签：截图、介绍、标签（[标签] 写在介绍末尾）、上传者 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DetailContent(apkMessage: ApkMessage, userMessage: OtherUserModel, navController: NavController) {
    // Matches a '[' … ']' pair with no ']' inside and captures the text between them. For
    // introduce "好玩[射击][ ][单机]" the tags are 射击 and 单机, since the blank one is dropped. The same
    // regex strips all three brackets from the shown text, leaving "好玩".
    val tagRegex = Regex("\\[([^\\]]*)\\]")
    val tags = tagRegex.findAll(apkMessage.data.introduce).map { it.groupValues[1] }.filter { it.isNotBlank() }.toList()
    // Blank screenshot URLs are dropped; with none left, the screenshot row is not drawn at all.
    val screens = apkMessage.data.apkscreen.filter { it.isNotBlank() }
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) {
        if (screens.isNotEmpty()) {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(screens) { screen ->
                    AsyncImage(
                        model = screen,
                        contentDescription = "应用截图",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.width(112.dp).height(200.dp).clip(RoundedCornerShape(8.dp))
                    )
                }
            }
        }
        Text("应用介绍", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
        Text(apkMessage.data.introduce.replace(tagRegex, "").trim(), style = MaterialTheme.typography.bodyMedium)
        if (tags.isNotEmpty()) {
            // Each tag is a chip that opens the SearchGame route with the tag text appended as it
            // is.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(top = 12.dp)
            ) {
                tags.forEach { tag ->
                    Surface(
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.clickable { navController.navigate("SearchGame/$tag") }
                    ) {
                        // DetailTagText returns a composable block, invoked here.
                        DetailTagText(tag)()
                    }
                }
            }
        }
        Text("上传者", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 8.dp)) {
            // Uploader avatar, nickname, counts and signature come from userMessage, so they show
            // the placeholder values until OtherUserMessage emits.
            AsyncImage(
                model = userMessage.data.usertx,
                contentDescription = "上传者头像",
                modifier = Modifier.size(40.dp).clip(CircleShape)
            )
            Column(modifier = Modifier.padding(start = 12.dp)) {
                Text(userMessage.data.nickname, style = MaterialTheme.typography.titleSmall)
                Text(
                    "作品 ${userMessage.data.apknum}  粉丝 ${userMessage.data.fansnum}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.secondary
                )
                Text(userMessage.data.signature, style = MaterialTheme.typography.bodySmall, maxLines = 2)
            }
        }
    }
}

/** 评论页签顶部：评分统计（GetStarDetail）和打分 */
@Composable
private fun RatingContent(ratingData: RatingData, ratingLoading: Boolean, onRate: (Int) -> Unit) {
    // The chosen star lives only in this composition. It starts at 0 on every entry, is not read
    // back from the server, and is lost when the item leaves the list.
    var myStar by remember { mutableIntStateOf(0) }
    Column(modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp)) {
        // Stats show only while the shared ProjectDetail.isShowComment flag is true. Otherwise a
        // loading line shows when ratingLoading is set, and nothing shows when it is not.
        if (ProjectDetail.isShowComment) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // One decimal in the default locale, so 4.25 becomes "4.3".
                    Text(String.format("%.1f", ratingData.avgRating), style = MaterialTheme.typography.displaySmall)
                    Text("${ratingData.totalCount}人评分", style = MaterialTheme.typography.labelSmall)
                }
                Column(modifier = Modifier.padding(start = 16.dp).weight(1f)) {
                    // Buckets are read in reverse. With starIntervals [1, 0, 2, 3, 4] and
                    // totalCount 10, the first row is 5星 with a bar of 4/10 = 0.4, and the last is
                    // 1星 with 0.1. The labels assume five buckets ordered from one star up.
                    ratingData.starIntervals.asReversed().forEachIndexed { i, count ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("${5 - i}星", style = MaterialTheme.typography.labelSmall, modifier = Modifier.width(28.dp))
                            LinearProgressIndicator(
                                progress = { if (ratingData.totalCount > 0) count.toFloat() / ratingData.totalCount else 0f },
                                modifier = Modifier.weight(1f).height(6.dp)
                            )
                        }
                    }
                }
            }
        } else if (ratingLoading) {
            Text("评分加载中…", style = MaterialTheme.typography.labelSmall)
        }
        // Tapping star k fills stars 1 to k at once and calls onRate(k); the fill does not wait
        // for the submission.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("评分", style = MaterialTheme.typography.titleSmall)
            (1..5).forEach { star ->
                IconButton(onClick = {
                    myStar = star
                    onRate(star)
                }) {
                    Icon(
                        imageVector = if (star <= myStar) Icons.Filled.Star else Icons.Filled.StarBorder,
                        contentDescription = "${star}星",
                        tint = Color(0xFFFFB300)
                    )
                }
            }
        }
    }
}

/** 选择收藏分类（默认分类 我的收藏） */
@Composable
private fun CategorySelector(favoriteViewModel: FavoriteViewModel, apk: ApkData, id: Int) {
    // The category list recomposes as the flow emits. initDefaultCategory runs once each time the
    // dialog is shown, since its effect is keyed on Unit.
    val categories by favoriteViewModel.getCategories().collectAsState()
    LaunchedEffect(Unit) { favoriteViewModel.initDefaultCategory() }
    // An outside tap and 取消 both just clear the flag; nothing is saved.
    AlertDialog(
        onDismissRequest = { showCategorySelector = false },
        title = { Text("收藏到") },
        text = {
            Column {
                categories.forEach { category ->
                    Text(
                        text = category.categoryName,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Copies the ApkData fields into a ProjectData in its positional
                                // order, converting avg_rating to Float and taking the id from the
                                // route. It then favourites it into the tapped category and closes
                                // the dialog.
                                favoriteViewModel.favoriteGame(
                                    ProjectData(apk.apkdownnum, apk.apkicon, apk.apkname, apk.apkupdate, apk.apkusenickname,
                                        apk.apkusername, apk.avg_rating.toFloat(), apk.classname, id, apk.introduce, apk.rating_count),
                                    category.id
                                )
                                showCategorySelector = false
                            }
                            .padding(vertical = 12.dp)
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { showCategorySelector = false }) { Text("取消") }
        }
    )
}

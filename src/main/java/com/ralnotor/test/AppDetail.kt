/*
 * Holds shared Compose state for the main screens: three project lists, notice title and text,
 * visibility flags, a tag list, a banner list and several string and boolean settings. The lists
 * are MutableState objects read through .value, while the rest are delegated properties.
 * AppGgTitle, AppGgMessage, imgUrl, jc, jcsp and isOpenjx are saved and reloaded by
 * AppStateSnapshot, so their initial values here get replaced on restore.
 */
package com.ralnotor.test

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.Network.Title
import com.ralnotor.test.ViewModel.BannerInfo

object AppDetail{
    val NewMessage = mutableStateOf<List<ProjectData>>(emptyList())
    var HotMessage = mutableStateOf<List<ProjectData>>(emptyList())
    var HighMessage = mutableStateOf<List<ProjectData>>(emptyList())
    //公告标题
    var AppGgTitle by mutableStateOf("标题")
    //公告提示
    var AppGgMessage by mutableStateOf("这是公告文本")
    //是否显示顶部提示
    var isShow by mutableStateOf(false)
    // 是否显示项目界面
    var isShowProjectView by mutableStateOf(false)
    var isShowProjectAnimate by mutableStateOf(false)
    //项目标签
    var Title=mutableStateOf<List<Title>>(emptyList())
    var BannerInfo=mutableStateOf<List<BannerInfo>>(emptyList())
    var imgUrl by mutableStateOf("")
    var jc by mutableStateOf("")
    var jcsp by mutableStateOf("")
    var isOpenjx by mutableStateOf(true)
}

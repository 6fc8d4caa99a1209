package com.ralnotor.test.upload

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.test.ApkMessageUpload
import com.ralnotor.test.Network.RalnoTorNetwork
import com.ralnotor.test.lists.AppStart
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

// Modify ("Modify", from the detail screen's edit icon) from the app's start: the non-admin mengyou edits his app 游戏12
// (no screenshots yet), the API and image host being the stand-ins.
@RunWith(AndroidJUnit4::class)
class ModifyTest : AppStart() {
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun save() = compose.onNodeWithText("保存修改", useUnmergedTree = true).performClick()

    private fun apk() = runBlocking { RalnoTorNetwork.getApk(10000, ApkMessageUpload.publicAppId.toInt()) }.data

    @Test
    fun editedNameAndScreenshotShowOnTheDetailScreen() {
        PickedFiles.register()
        waitText("游戏12")
        compose.onAllNodes(hasText("游戏12") and hasClickAction()).onFirst().performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("编辑").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("编辑").performClick()
        waitText("修改项目")
        compose.onNodeWithText("请选择你的分类类型:").assertDoesNotExist()

        // A blank name and detail are refused; the refused save is not sent later by the next edits.
        field("应用名称*").performTextClearance()
        field("应用详情*").performTextClearance()
        save()
        waitText("需要应用名称")
        waitText("需要应用详情")
        field("需要应用名称").performTextInput("游戏12新版")
        field("需要应用详情").performTextInput("新简介")
        compose.onAllNodesWithText("选择")[1].performClick()
        scenario.onActivity { PickedFiles.answer(it, "new-shot.png", byteArrayOf(1, 2, 3)) }
        // The image host's answer reaches the form through the main looper, which waitForIdle runs.
        compose.waitUntil(10_000) { compose.waitForIdle(); ApkMessageUpload.publicApkScreen[1].isNotEmpty() }
        assertEquals("游戏12;10MB", apk().apkname)

        save()
        compose.waitUntil(10_000) { compose.waitForIdle(); apk().apkname == "游戏12新版;10MB" }
        val edited = apk()
        assertEquals("萌友分享", edited.classname)
        assertEquals("新简介", edited.introduce)
        assertEquals(listOf(ApkMessageUpload.publicApkScreen[1]), edited.apkscreen)

        // The form's back button (beside the title; the save button is the other such node) returns to the detail
        // screen, which shows the edit.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasAnyDescendant(hasText("修改项目")))).onFirst().performClick()
        waitText("应用详情")
        waitText("游戏12新版")
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("应用截图").fetchSemanticsNodes().size == 1 }
    }
}

package com.ralnotor.test.lists

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Test
import org.junit.runner.RunWith

// hotGame, newGame, highGame (home rows' 查看全部), MineSoft (Mine's 我的上传) and SearchGame/{name} (search card).
@RunWith(AndroidJUnit4::class)
class PagedListsTest : AppStart() {
    @Test
    fun homeListsPagePastTheFirstPageAndOpenTheDetail() {
        // The rows' 查看全部 in order: 最新发布 (newGame), 最多喜欢 (hotGame), 高分游戏 (highGame).
        listOf("最新发布", "最多喜欢", "高质量游戏推荐").forEachIndexed { i, title ->
            compose.waitUntil(10_000) { compose.onAllNodesWithText("查看全部").fetchSemanticsNodes().size == 3 }
            compose.onAllNodesWithText("查看全部")[i].performClick()
            // Waiting for home to go first keeps the title check from matching a home row header.
            waitGone("查看全部")
            waitText(title)
            // All 13 uploads are equal in downloads and stars, so each list runs from the newest id down:
            // 游戏01 is on the second page.
            scrollTo("游戏01")
            openDetail("游戏01")
            back()
            waitText(title)
            back()
        }
    }

    @Test
    fun mineSoftPagesOnlyTheUsersUploads() {
        click("我的")
        click("我的上传")
        waitText("游戏12")
        scrollTo("游戏01")
        // Checked after scrolling to the last item, so every page of the list has been loaded.
        compose.onAllNodesWithText("别人的作品").assertCountEquals(0)
        openDetail("游戏01")
    }

    @Test
    fun searchFindsByPartOfTheNameOrShowsTheEmptyResult() {
        search("戏1")
        listOf("游戏10", "游戏11", "游戏12").forEach { waitText(it) }
        // 游戏09 (and 游戏01) contain no 戏1, so they must not appear.
        compose.onAllNodesWithText("游戏09").assertCountEquals(0)
        openDetail("游戏11")
        back()
        waitText("搜索: 戏1")
        back()
        waitText("最新发布")
        search("不存在")
        waitText("没有找到相关游戏")
    }

    private fun search(key: String) {
        compose.onNodeWithContentDescription("搜索").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement(key)
        compose.onNode(hasSetTextAction()).performImeAction()
        waitText("搜索: $key")
        // The search screen has replaced home once 最新发布 is gone.
        waitGone("最新发布")
    }
}

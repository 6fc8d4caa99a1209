package com.ralnotor.test.lists

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.test.dao.FavoriteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

// categories_screen (Mine's 收藏游戏) and games_screen/{categoryId}, with the detail screen's 收藏.
@RunWith(AndroidJUnit4::class)
class FavoritesTest : AppStart() {
    @Before
    fun emptyFavourites() = runBlocking(Dispatchers.IO) { FavoriteDatabase.getInstance(app).clearAllTables() }

    private fun openCategories() {
        click("我的")
        click("收藏游戏")
        waitText("我的收藏")
    }

    private fun createCategory(name: String) {
        compose.onNodeWithContentDescription("新建分类").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(name)
        click("确定")
    }

    @Test
    fun favouriteIntoANewCategoryThenOpenItFromThere() {
        openCategories()
        createCategory("RPG精选")
        waitText("RPG精选")
        back()
        click("主页")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("查看全部").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("查看全部")[0].performClick()
        openDetail("游戏12")
        compose.onNodeWithContentDescription("收藏").performClick()
        waitText("收藏到")
        click("RPG精选")
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("取消收藏").fetchSemanticsNodes().isNotEmpty() }
        back()
        back()

        openCategories()
        click("RPG精选")
        waitText("游戏12")
        openDetail("游戏12")
    }

    @Test
    fun blankNameIsRefusedAndDeleteRemovesTheCategory() {
        openCategories()
        createCategory("   ")
        waitText("分类名称不能为空")
        click("取消")
        createCategory("临时分类")
        waitText("临时分类")
        compose.onNodeWithContentDescription("删除临时分类").performClick()
        waitGone("临时分类")
        waitText("我的收藏")
    }
}

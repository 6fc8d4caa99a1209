package com.ralnotor.test.lists

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.test.dao.FavoriteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// categories_screen (Mine's 收藏游戏) and games_screen/{categoryId}, with the detail screen's 收藏.
// Robolectric's default screen size: under AppStart's tall one a dialog holding a text field never gets idle
// (the dialog window re-measures without end). On this short screen rows below the fold are tapped by their click action.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w320dp-h470dp")
class FavoritesTest : AppStart() {
    @Before
    fun emptyFavourites() = runBlocking(Dispatchers.IO) { FavoriteDatabase.getInstance(app).clearAllTables() }

    private fun openCategories() {
        click("我的")
        tap("收藏游戏")
        waitText("我的收藏")
    }

    /**
     * The semantics action clicks without a touch, so rows below the fold work, and [0] takes the
     * first of several matches.
     */
    private fun tap(text: String) = compose.onAllNodes(hasText(text) and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)

    private fun createCategory(name: String) {
        compose.onNodeWithContentDescription("新建分类").performClick()
        // Relies on the dialog's field being the only text field on screen.
        compose.onNode(hasSetTextAction()).performTextInput(name)
        click("确定")
    }

    @Test
    fun favouriteIntoANewCategoryThenOpenItFromThere() {
        openCategories()
        createCategory("RPG精选")
        waitText("RPG精选")
        back()
        waitText("软件设置")
        click("主页")
        waitText("查看全部")
        tap("查看全部")
        openDetail("游戏12")
        compose.onNodeWithContentDescription("收藏").performClick()
        waitText("收藏到")
        // The dialog lists the categories once Room's flow has emitted them.
        waitText("RPG精选")
        click("RPG精选")
        // Once the favourite is stored, the detail's 收藏 button changes to 取消收藏.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("取消收藏").fetchSemanticsNodes().isNotEmpty() }
        back()
        waitText("最新发布")
        // The second back leaves the full list for the home screen.
        back()
        waitText("查看全部")

        openCategories()
        click("RPG精选")
        waitText("游戏12")
        openDetail("游戏12")
    }

    @Test
    fun blankNameIsRefusedAndDeleteRemovesTheCategory() {
        openCategories()
        // Three spaces count as a blank name.
        createCategory("   ")
        waitText("分类名称不能为空")
        // After the refusal the dialog stays open, so it is closed before the next create.
        click("取消")
        createCategory("临时分类")
        waitText("临时分类")
        compose.onNodeWithContentDescription("删除临时分类").performClick()
        waitGone("临时分类")
        waitText("我的收藏")
    }
}

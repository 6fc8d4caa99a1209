package com.ralnotor.test.data

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralnotor.test.CommentSortManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CommentSortManagerTest {

    @Test
    fun onlySortTypesOneAndTwoAreAccepted() {
        CommentSortManager.switchSortType("2")
        assertEquals("2", CommentSortManager.sortTypeFlow.value)
        CommentSortManager.switchSortType("3")
        assertEquals("2", CommentSortManager.sortTypeFlow.value)
        CommentSortManager.switchSortType("1")
        assertEquals("1", CommentSortManager.sortTypeFlow.value)
    }
}

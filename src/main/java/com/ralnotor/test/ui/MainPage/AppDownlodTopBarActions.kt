/*
 * Draws the download page's top-bar buttons, invoked as a composable function with a RowScope:
 * info, favorite toggle, update history and, when allowed, edit. Favorite and navigation taps act
 * through the injected view model and the NavController by route name, while the info button's tap
 * does nothing.
 */
package com.ralnotor.test.ui.MainPage

import android.util.Log

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import androidx.navigation.NavController

import com.ralnotor.test.Favorite.FavoriteViewModel
import com.ralnotor.test.Network.ApkMessage
import com.ralnotor.test.UserMessage

class AppDownlodTopBarActions(
    private val isFavorite: State<Boolean>,
    private val favoriteViewModel: FavoriteViewModel,
    private val id: String,
    private val navController: NavController,
    private val apkMessage: MutableState<ApkMessage>,
) {
    /*** 顶部栏操作区域 ***/
    @Composable
    operator fun invoke(scope: RowScope) {
        IconButton(
            onClick = {}
        ) {
            AppDownlodInfoIcon()
        }

        IconButton(
            onClick = {
                if (isFavorite.value) {
                    // id must parse as an integer, otherwise toInt throws NumberFormatException
                    // inside the click handler.
                    favoriteViewModel.unfavoriteGame(id.toInt())
                } else {
                    // Adding a favorite does not call the view model here; it only sets
                    // showCategorySelector to true.
                    showCategorySelector = true
                }
            },
        ) {
            AppDownlodFavoriteIconContent(isFavorite = isFavorite)
        }

        IconButton(onClick = {
            navController.navigate("DownloadHistoryScreen")
        },
        ) {
            AppDownlodUpdateHistoryIcon()
        }

        // 上传者或管理员可修改
        Log.d("TAG", "AppDownlod: ${apkMessage.value.data.apkusername}")
        // Because apkMessage is read during composition, the edit button appears or disappears as
        // the loaded apk data or the admin flag changes.
        if (All.isAdmin || apkMessage.value.data.apkusername == UserMessage.username) {
            IconButton(
                onClick = { navController.navigate("Modify") },
            ) {
                AppDownlodEditIcon()
            }
        }
    }
}

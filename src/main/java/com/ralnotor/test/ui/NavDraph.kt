/*
 * Maps each string route to the screen composable it shows, and hands every screen the same
 * NavHostController so it can navigate further. Routes with placeholders read their path arguments
 * from the back stack entry and pass them on as strings, with an empty string when an argument is
 * absent. The favorite-games route also loads its category through a Hilt-provided view model. On
 * item click it fills shared detail fields as well as opening the download route.
 */
package com.ralnotor.test.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.ralnotor.test.Favorite.FavoriteViewModel
import com.ralnotor.test.ProjectDetail
import com.ralnotor.test.appSrc
import com.ralnotor.test.ui.MainPage.DownloadHistoryScreen
import com.ralnotor.test.ui.MainPage.AppDownlod
import com.ralnotor.test.ui.MainPage.Login
import com.ralnotor.test.ui.MainPage.MainContainerPage
import com.ralnotor.test.ui.MainPage.Sign
import com.ralnotor.test.ui.MainPage.StartUi
import com.ralnotor.test.ui.OthersPage.agreement
import com.ralnotor.test.ui.OthersPage.FavoriteCategoriesScreen
import com.ralnotor.test.ui.OthersPage.FavoriteGamesScreen
import com.ralnotor.test.ui.OthersPage.SearchGame
import com.ralnotor.test.ui.OthersPage.SettingsScreen
import com.ralnotor.test.ui.OthersPage.WebViewScreen
import com.ralnotor.test.ui.layout.CapturePage
import com.ralnotor.test.ui.layout.Modify
import com.ralnotor.test.ui.paging.HotGameScreen
import com.ralnotor.test.ui.paging.HighGameScreen
import com.ralnotor.test.ui.paging.MineSoftScreen
import com.ralnotor.test.ui.paging.NewGameScreen

@Composable
fun NavDraph(navController: NavHostController){

    // The host opens on "main_layout", so StartUi is the first screen shown when this graph is
    // composed.
    NavHost(navController = navController, startDestination = "main_layout"){

        composable(route = "main_layout"){ StartUi(navController) }
        composable(route = "Login_layout"){ Login(navController) }
        composable(route = "Sign_layout"){ Sign(navController) }
        composable(route = "Next_layout"){ MainContainerPage(navController) }
        composable(route = "upload"){ CapturePage(navController) }
        composable(route = "hotGame"){ HotGameScreen(navController) }
        composable(route = "newGame"){ NewGameScreen(navController) }
        composable(route = "highGame"){ HighGameScreen(navController)}
        composable(route = "MineSoft"){ MineSoftScreen(navController) }
        composable(route = "settings"){ SettingsScreen(navController) }
        composable(route = "WebPage/{url}/{title}"){ backStackEntry ->
            val url = backStackEntry.arguments?.getString("url", "") ?: ""
            // Both segments must be present for the route to match, and each value reaches
            // WebViewScreen as a raw String.
            val title = backStackEntry.arguments?.getString("title","") ?: ""
            WebViewScreen(url,title, navController)
        }
        composable(route = "download/{id}/{name}"){ backStackEntry ->
            val softId = backStackEntry.arguments?.getString("id","")?:""
            // The id stays a String here, and AppDownlod receives it unparsed along with the
            // display name.
            val softName = backStackEntry.arguments?.getString("name","")?:""
            AppDownlod(navController,softId,softName)
        }
        composable(route = "DownloadHistoryScreen") { DownloadHistoryScreen(navController = navController) }

        composable(route = "Modify") { Modify(navController) }
        composable(route = "SearchGame/{name}"){ backStackEntry ->
            val key = backStackEntry.arguments?.getString("name","")?:""
                // The search key is passed through as given, so an absent argument yields an empty
                // key.
                SearchGame(searchKey = key, navController)
        }

        composable(route = "Agreement") { agreement(navController) }
        composable(route = "categories_screen") {
            // Clicking a category pushes games_screen with its id as the single path segment that
            // the next route parses.
            FavoriteCategoriesScreen(
                onCategoryClick = { categoryId ->
                    navController.navigate("games_screen/$categoryId")
                },
                navController = navController
            )
        }
        // A missing or non-numeric segment becomes -1, e.g. "abc" gives null from toIntOrNull and
        // falls back to -1, which is then used for the lookup.
        composable("games_screen/{categoryId}") { backStackEntry ->
            val categoryId = backStackEntry.arguments?.getString("categoryId")?.toIntOrNull() ?: -1
            // hiltViewModel called inside a composable destination is scoped to this back stack
            // entry.
            val viewModel: FavoriteViewModel = hiltViewModel()
            // The flow starts from null, so the title falls back to the default name until a
            // category is emitted, or whenever the lookup emits null.
            val categories by viewModel.getCategoryById(categoryId).collectAsStateWithLifecycle(null)
            val category = categories

            // In onItemClick, substringBefore keeps the text before the first semicolon, e.g.
            // "Game;v2" becomes "Game", and a name without one is kept whole. The second,
            // positional callback ignores both arguments, so that action does nothing here.
            FavoriteGamesScreen(
                categoryId = categoryId,
                categoryName = category?.categoryName ?: "我的收藏",
                onItemClick = { s->
                    navController.navigate("download/${s.gameId}/${s.apkusername}")
                    ProjectDetail.softid = s.gameId.toString()
                    appSrc.appIcon = s.apkicon
                    appSrc.appName = s.apkname.substringBefore(";")
                },
                { _, _ -> },
                navController = navController
            )
        }


    }

    }

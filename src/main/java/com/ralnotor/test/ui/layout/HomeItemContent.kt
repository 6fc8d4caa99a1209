/*
 * Renders one project from a lazy list as an elevated card. It looks the project up by index,
 * derives its display name, and passes both with the navigation controller to HomeCardContent.
 */
package com.ralnotor.test.ui.layout

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.ralnotor.test.Network.ProjectData

class HomeItemContent(
    private val items: List<ProjectData>,
    private val navController: NavController
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException. For example, apkname "Foo;x86"
        // shows as "Foo", and a name with no ';' is used whole.
        val data = items[index]
        // Display name is the part of apkname before the first ';'
        val name = data.apkname.substringBefore(";")

        // The card uses the surface-variant container colour and 4 dp resting elevation, and adds
        // no size or padding of its own.
        Card(
            modifier = Modifier,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            HomeCardContent(
                navController = navController,
                data = data,
                name = name
            )
        }
    }
}

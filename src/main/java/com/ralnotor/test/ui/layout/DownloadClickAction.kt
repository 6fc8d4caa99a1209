/*
 * Click handler that opens the download route for one project and stores its id, icon and the
 * given name in shared objects.
 */
package com.ralnotor.test.ui.layout

import androidx.navigation.NavController
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.ProjectDetail
import com.ralnotor.test.appSrc

internal class DownloadClickAction(
    private val navController: NavController,
    private val project: ProjectData,
    private val name: String,
) : () -> Unit {
    override fun invoke() {
        // For id 42 and apkusername "foo" the route is "download/42/foo".
        navController.navigate("download/${project.id}/${project.apkusername}")
        ProjectDetail.softid = project.id.toString()
        appSrc.appIcon = project.apkicon
        appSrc.appName = name
    }
}

/*
 * Click action that opens a project's download route, then stores its id, icon and display name in
 * shared app-wide objects.
 */
package com.ralnotor.test.ui.layout

import androidx.navigation.NavController
import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.ProjectDetail
import com.ralnotor.test.appSrc

class OpenProjectAction(
    private val navController: NavController,
    private val project: ProjectData,
    private val name: String
) : () -> Unit {
    override fun invoke() {
        // For example, id 42 and apkusername "abc" give the route "download/42/abc".
        navController.navigate("download/${project.id}/${project.apkusername}")
        ProjectDetail.softid = project.id.toString()
        appSrc.appIcon = project.apkicon
        appSrc.appName = name
    }
}

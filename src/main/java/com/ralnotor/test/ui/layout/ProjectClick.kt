/*
 * Click action for one project card. It navigates to the project's download route, then stores the
 * project id, icon and given display name in the shared ProjectDetail and appSrc objects.
 */
package com.ralnotor.test.ui.layout

import androidx.navigation.NavController

import com.ralnotor.test.Network.ProjectData
import com.ralnotor.test.ProjectDetail
import com.ralnotor.test.appSrc

private class ProjectClick(
    private val navController: NavController,
    private val project: ProjectData,
    private val name: String
) : () -> Unit {
    override fun invoke() {
        // The route carries id and apkusername as path segments.
        navController.navigate("download/${project.id}/${project.apkusername}")
        ProjectDetail.softid = project.id.toString()
        appSrc.appIcon = project.apkicon
        appSrc.appName = name
    }
}

// Working replacement for XXPermissions' permission names (com.hjq.permissions): the constants the app uses.
package com.hjq.permissions

object Permission {
    const val POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS"
}

// Working replacement for XXPermissions' result callback (com.hjq.permissions), as the app implements it.
package com.hjq.permissions

interface OnPermissionCallback {
    /** [permissions] are the granted ones; [allGranted] is true when nothing requested was denied. */
    fun onGranted(permissions: MutableList<String>, allGranted: Boolean)

    /** [permissions] are the denied ones; [never] is true when the system will no longer ask. */
    fun onDenied(permissions: MutableList<String>, never: Boolean) {}
}

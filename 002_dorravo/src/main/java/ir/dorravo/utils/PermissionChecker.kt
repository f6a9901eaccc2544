/*
 * Checks permissions granted to the calling process or to the app itself, and names the permission
 * strings used elsewhere; there are single, all-of and run-if-granted forms.
 */
package ir.dorravo.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

object PermissionChecker {
    val ACCESS_NETWORK_STATE = Manifest.permission.ACCESS_NETWORK_STATE
    val READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE
    val ACCESS_COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION
    val ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
    val ACCESS_WIFI_STATE = Manifest.permission.ACCESS_WIFI_STATE

    fun hasPermission(context: Context, permission: String): Boolean {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Keeps checking after the first denial and returns the combined result; an empty list yields
     * true.
     */
    fun hasPermissions(context: Context, vararg permissions: String): Boolean {
        var hasPermission = true
        permissions.forEach {
            if (!hasPermission(context, it)) {
                hasPermission = false
            }
        }
        return hasPermission
    }

    inline fun ifHasPermission(context: Context, permission: String, toDo: () -> Unit) {
        if (hasPermission(context, permission)) {
            toDo()
        }
    }
}

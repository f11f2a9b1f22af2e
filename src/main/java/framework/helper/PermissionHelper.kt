package framework.helper

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** The app's permissions: which its manifest asks for, and which the user has granted. */
class PermissionHelper(private val context: Context) {

    /** True when the manifest asks for the permission. */
    fun hasPermission(permission: String): Boolean =
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.contains(permission) == true

    /** True when the permission is granted now. */
    fun checkPermissionGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}

/*
 * Checks the storage read and write permissions for the given activity and, when either is
 * missing, asks for both in one request.
 */
package org.calvatix.nasa_tlx

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHandler(val activity: Activity) {

    fun checkAndRequestPermissions(): Boolean {
        val permissions = listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        for ((index, permission) in permissions.withIndex()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The request code is the index of the first missing permission (0 or 1), and
                // false is returned; true comes back only once every listed permission is granted.
                ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), index)
                return false
            }
        }

        return true
    }
}

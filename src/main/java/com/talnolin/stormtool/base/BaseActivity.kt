/*
 * Runs every runtime permission request through one rationale dialog and one request code. The
 * requester is stored only when the user confirms, and it is cleared before it is called, so each
 * request ends in at most one request() or cancel(). The second overload wraps a
 * PermissionListener as a requester.
 */
package com.talnolin.stormtool.base

import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.talnolin.stormtool.R
import com.talnolin.stormtool.util.PermissionUtil

/**
 * Runtime permissions for every screen: held permissions go straight to requester.request();
 * otherwise a dialog with the given title and message explains why, then Android asks. All granted
 * calls request(), a refusal at either step calls cancel().
 */
open class BaseActivity : AppCompatActivity() {

    companion object {
        private const val REQUEST_PERMISSIONS = 1000
    }

    /**
     * Set only while the system prompt is pending. Because there is one field, a second confirmed
     * request replaces the first.
     */
    private var permissionRequester: PermissionUtil.PermissionRequester? = null

    fun requestPermissionsWithRationale(
        title: String,
        message: String,
        requester: PermissionUtil.PermissionRequester,
        vararg permissions: String
    ) {
        // When every permission is already held, request() runs with no dialog.
        if (PermissionUtil.hasAllPermissions(this, *permissions)) {
            requester.request()
            return
        }
        // Closing the dialog without a button, by back or by an outside tap, calls neither method.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.text_confirm) { _, _ ->
                permissionRequester = requester
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS)
            }
            .setNegativeButton(R.string.text_cancel) { _, _ -> requester.cancel() }
            .show()
    }

    /**
     * The same with a listener: onGranted once granted, onDenied on a refusal.
     */
    fun requestPermissionsWithRationale(
        title: String,
        message: String,
        listener: PermissionUtil.PermissionListener,
        vararg permissions: String
    ) = requestPermissionsWithRationale(title, message, object : PermissionUtil.PermissionRequester {
        // setListener does nothing here because the listener is captured directly.
        override fun setListener(listener: PermissionUtil.PermissionListener?) {}
        override fun request() = listener.onGranted()
        override fun cancel() = listener.onDenied()
    }, *permissions)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val requester = permissionRequester
        // Other request codes, and results with nothing pending, such as after a new instance
        // starts with a null field, are ignored.
        if (requestCode != REQUEST_PERMISSIONS || requester == null) {
            return
        }
        // The field is cleared before the call, so a request started from request() or cancel() is
        // not wiped afterwards.
        permissionRequester = null
        // An empty grantResults, which Android delivers when the request is interrupted, counts as
        // a refusal.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            requester.request()
        } else {
            requester.cancel()
        }
    }
}

package com.prirator.frame.common.manager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.prirator.frame.common.FMFCommonConfigHelper

/**
 * Default permission delegate of FMFPermissionManager: asks the system for the missing
 * permissions and reports agreed and rejected ones when the caller comes back (onResume).
 */
open class FMFRequestPermission {

    private var pendingPermissions: List<String>? = null
    private var pendingCallback: ((Boolean, MutableList<String>, MutableList<String>) -> Unit)? = null
    private var pendingRejectedTip: ((List<String>, List<String>) -> Unit)? = null

    open fun requestPermissionWithRejectedTip(
        context: Any?,
        requestResultCallback: (Boolean, List<String>, List<String>) -> Unit,
        showRejectedTipCallback: ((List<String>, List<String>) -> Unit)?,
        vararg permissions: String,
    ) {
        val ctx = when (context) {
            is Fragment -> context.context
            is Context -> context
            else -> null
        } ?: throw IllegalArgumentException("context must be an Activity or an attached Fragment")
        val rejected = permissions.filter { !isGranted(ctx, it) }
        if (rejected.isEmpty()) {
            requestResultCallback.invoke(true, permissions.toList(), emptyList())
            return
        }
        pendingPermissions = permissions.toList()
        pendingCallback = requestResultCallback
        pendingRejectedTip = showRejectedTipCallback
        when (context) {
            is Fragment -> context.requestPermissions(rejected.toTypedArray(), REQUEST_CODE)
            is Activity -> context.requestPermissions(rejected.toTypedArray(), REQUEST_CODE)
            else -> throw IllegalArgumentException("context must be an Activity or a Fragment")
        }
    }

    /**
     * Reports the pending request once the user is back from the system dialog or settings.
     */
    open fun onResume() {
        val permissions = pendingPermissions ?: return
        val callback = pendingCallback ?: return
        val ctx = FMFCommonConfigHelper.getContext() ?: return
        val agreed = permissions.filter { isGranted(ctx, it) }.toMutableList()
        val rejected = permissions.filter { !isGranted(ctx, it) }.toMutableList()
        pendingPermissions = null
        pendingCallback = null
        if (rejected.isNotEmpty()) pendingRejectedTip?.invoke(agreed, rejected)
        pendingRejectedTip = null
        callback.invoke(rejected.isEmpty(), agreed, rejected)
    }

    open fun openSystemPermissionSetting(
        activity: Activity?,
        requestPermissions: List<String>,
        requestResultCallback: (Boolean, MutableList<String>, MutableList<String>) -> Unit,
    ) {
        pendingPermissions = requestPermissions
        pendingCallback = requestResultCallback
        openSystemPermissionSetting(activity)
    }

    open fun openSystemPermissionSetting(activity: Activity?) {
        activity ?: return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }

    open fun hasMediaPermission(): Boolean {
        val ctx = FMFCommonConfigHelper.getContext() ?: return false
        val permission = if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.READ_EXTERNAL_STORAGE
        return isGranted(ctx, permission)
    }

    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        const val REQUEST_CODE = 0x3F1
    }
}

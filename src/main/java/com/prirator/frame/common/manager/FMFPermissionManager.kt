/*
 * Static entry point for runtime permission requests. Every call delegates to one
 * FMFRequestPermission instance. The two requestPermission overloads turn the delegate's single
 * three-argument result into separate callbacks for the all-agreed and rejected cases. The other
 * methods forward their arguments unchanged.
 */
package com.prirator.frame.common.manager

import android.app.Activity
import androidx.fragment.app.Fragment

object FMFPermissionManager {
    /**
     * Starts as a plain FMFRequestPermission. Requests use whatever instance initRequestPermission
     * installed most recently, so a custom one should be installed before the first request.
     */
    private var mFMFRequestPermission: FMFRequestPermission = FMFRequestPermission()

    @JvmStatic
    fun <T : FMFRequestPermission> initRequestPermission(requestPermission: T) {
        mFMFRequestPermission = requestPermission
    }

    @Throws(Exception::class)
    @JvmStatic
    fun requestPermission(
        activity: Activity?,
        allAgreedCallback: (List<String>) -> Unit,
        rejectCallback: ((List<String>) -> Unit)?,
        vararg permissions: String,
    ) {
        // The delegate reports whether all permissions were granted, plus the agreed and rejected
        // lists. Only the agreed list reaches allAgreedCallback, and only the rejected list
        // reaches rejectCallback. If rejectCallback is null, a partial or full rejection is
        // silently dropped. Passing null for the tip callback means this path never asks the
        // delegate to show a rejection tip.
        mFMFRequestPermission.requestPermissionWithRejectedTip(
            activity,
            { isAllAgreed, agreedPermissions, rejectPermissions ->
                when (isAllAgreed) {
                    true -> {
                        allAgreedCallback.invoke(agreedPermissions)
                    }
                    else -> {
                        rejectCallback?.invoke(rejectPermissions)
                    }
                }
            },
            null,
            *permissions
        )
    }

    @Throws(Exception::class)
    @JvmStatic
    fun requestPermission(
        fragment: Fragment?,
        allAgreedCallback: (List<String>) -> Unit,
        rejectCallback: ((List<String>) -> Unit)?,
        vararg permissions: String,
    ) {
        // Same mapping as the Activity overload, with a Fragment passed as the request host.
        mFMFRequestPermission.requestPermissionWithRejectedTip(
            fragment,
            { isAllAgreed, agreedPermissions, rejectPermissions ->
                when (isAllAgreed) {
                    true -> {
                        allAgreedCallback.invoke(agreedPermissions)
                    }
                    else -> {
                        rejectCallback?.invoke(rejectPermissions)
                    }
                }
            },
            null,
            *permissions
        )
    }

    @Throws(Exception::class)
    @JvmStatic
    fun requestPermissionWithRejectedTip(
        context: Any?,
        requestResultCallback: (Boolean, List<String>, List<String>) -> Unit,
        showRejectedTipCallback: ((List<String>, List<String>) -> Unit)?,
        vararg permissions: String,
    ) {
        // The host is typed Any? here, so the delegate decides which host types it accepts. The
        // tip callback receives two lists and is passed through as given, including null.
        mFMFRequestPermission.requestPermissionWithRejectedTip(
            context,
            requestResultCallback,
            showRejectedTipCallback,
            *permissions
        )
    }

    @JvmStatic
    fun onResume() {
        // Has an effect only if the host calls it. What happens on resume is decided entirely by
        // the installed delegate.
        mFMFRequestPermission.onResume()
    }

    @JvmStatic
    fun openSystemPermissionSetting(
        activity: Activity?,
        requestPermissions: List<String>,
        requestResultCallback: (Boolean, MutableList<String>, MutableList<String>) -> Unit,
    ) {
        // Opens system settings for the listed permissions. Results come back through the same
        // three-argument callback shape used by requests.
        mFMFRequestPermission.openSystemPermissionSetting(
            activity,
            requestPermissions,
            requestResultCallback
        )
    }


    @JvmStatic
    fun openSystemPermissionSetting(activity: Activity?) {
        mFMFRequestPermission.openSystemPermissionSetting(activity)
    }

    /**
     * 媒体权限检查
     */
    @JvmStatic
    fun hasMediaPermission(): Boolean = mFMFRequestPermission.hasMediaPermission()
}

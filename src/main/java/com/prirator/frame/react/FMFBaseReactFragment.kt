/*
 * Shows a React Native component inside a fragment by handing lifecycle, activity-result, back,
 * key and permission calls to a delegate that is built in onCreate. Resume and pause also send
 * page events carrying getPageName. When a subclass supplies a progress view, it and the React
 * root view are stacked in one FrameLayout. Before onCreate, each forwarded call does nothing or
 * returns a default.
 */
package com.prirator.frame.react

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.facebook.react.modules.network.OkHttpClientProvider
import com.prirator.frame.common.base.FMFFragment
import com.prirator.frame.react.delegate.FMFBaseReactFragmentDelegate

/**
 * Base Fragment hosting a React Native component.
 */
abstract class FMFBaseReactFragment : FMFFragment(), PermissionAwareActivity, FMFReactActivityPageProperties {

    /**
     * Stays null until onCreate, so every use goes through a safe call, and the Boolean forwards
     * fall back to false.
     */
    private var mDelegate: FMFBaseReactFragmentDelegate? = null

    open fun createReactFragmentDelegate(): FMFBaseReactFragmentDelegate {
        return FMFBaseReactFragmentDelegate(activity, getMainComponentName())
    }

    /**
     * Get the name of the RN Main Component name made registered using "AppRegistry.registerComponent"
     */
    open fun getMainComponentName(): String? {
        return null
    }

    open fun getProgressView(): View? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate = createReactFragmentDelegate()
        FMFReactConfigHelper.getHttpClient()?.also {
            // The factory lambda returns the same client from the helper on every call. It is only
            // installed when the helper returns non-null; otherwise the provider keeps its current
            // factory.
            OkHttpClientProvider.setOkHttpClientFactory { it }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val progressView = getProgressView()
        return if (progressView != null) {
            // If the fragment has no context, this is null, both addView calls are skipped, and
            // onCreateView returns null.
            val frameLayout = context?.let { FrameLayout(it) }
            progressView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            frameLayout?.addView(progressView)
            // The React root view is added after the progress view, so it is drawn above it and
            // fills the same area.
            val reactRootView = mDelegate?.onCreateView(savedInstanceState)
            reactRootView?.also { frameLayout?.addView(it) }
            frameLayout
        } else {
            mDelegate?.onCreateView(savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        mDelegate?.onResume()
        FMFReactConfigHelper.sendEvent("RNPageResumeEvent", getPageName())
    }

    override fun onPause() {
        super.onPause()
        mDelegate?.onPause()
        FMFReactConfigHelper.sendEvent("RNPagePauseEvent", getPageName())
    }

    override fun onDestroy() {
        super.onDestroy()
        mDelegate?.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mDelegate?.onActivityResult(requestCode, resultCode, data)
    }

    fun onBackPressed(): Boolean {
        // A false result means the back press was not consumed here, which includes the case where
        // there is no delegate.
        return mDelegate?.onBackPressed() ?: false
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return mDelegate?.shouldShowDevMenuOrReload(keyCode, event) ?: false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mDelegate?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun checkPermission(permission: String, pid: Int, uid: Int): Int {
        // requireActivity throws IllegalStateException when the fragment is not attached, and the
        // same applies to the next override.
        return requireActivity().checkPermission(permission, pid, uid)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun checkSelfPermission(permission: String): Int {
        return requireActivity().checkSelfPermission(permission)
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mDelegate?.requestPermissions(permissions, requestCode, listener)
        } else {
            // Below M, permissions are granted at install time, so the listener receives a
            // zero-filled array, each zero matching PackageManager.PERMISSION_GRANTED, without any
            // prompt.
            listener.onRequestPermissionsResult(requestCode, permissions, IntArray(permissions.size))
        }
    }

    protected fun getReactNativeHost(): ReactNativeHost? {
        return mDelegate?.reactNativeHost
    }

    protected fun getReactInstanceManager(): ReactInstanceManager? {
        return mDelegate?.reactInstanceManager
    }

}

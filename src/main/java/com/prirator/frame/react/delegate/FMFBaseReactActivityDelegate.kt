/*
 * Runs a React Native page inside an activity and forwards the activity's callbacks to the app's
 * ReactInstanceManager. onCreate passes the component name to loadPage. If the bundle is ready,
 * loadPage starts the component in a new root view and makes that view the activity's content.
 * Otherwise it registers a listener with FMFReactConfigHelper, starts the bundle load, and builds
 * the page only when that listener reports success. A non-null mReactRootView marks a running
 * page, and onDestroy clears it.
 */
package com.prirator.frame.react.delegate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.infer.annotation.Assertions
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionListener
import com.prirator.frame.common.FMFCommonConfigHelper
import com.prirator.frame.react.FMFBaseReactActivity
import com.prirator.frame.react.FMFReactConfigHelper

/**
 * The activity may be null here, but every accessor below goes through context, which rejects a
 * null activity at first use.
 */
open class FMFBaseReactActivityDelegate(activity: FMFBaseReactActivity?, mainComponentName: String?) : FMFBaseReactDelegate() {

    init {
        mActivity = activity
        mMainComponentName = mainComponentName
    }

    /**
     * Assertions.assertNotNull throws when mActivity is null, so all host and manager lookups fail
     * fast instead of later with a null view.
     */
    val context: Context
        get() = Assertions.assertNotNull(mActivity)

    val targetActivity: Activity
        get() = context as Activity

    open fun createReactRootView(): ReactRootView {
        return ReactRootView(context)
    }

    /**
     * The application must implement ReactApplication, or this cast throws on the first lifecycle
     * call.
     */
    val reactNativeHost: ReactNativeHost
        get() = (targetActivity.application as ReactApplication).reactNativeHost

    val reactInstanceManager: ReactInstanceManager
        get() = reactNativeHost.reactInstanceManager

    /**
     * The listener this page holds in the helper while its bundle loads; onDestroy releases it.
     */
    private var bundleLoadedListener: ((String, Boolean) -> Unit)? = null

    /**
     * The page is started at most once per view: a second call before onDestroy throws. Without
     * bundle data, the activity finishes with no content view.
     */
    fun loadPage(moduleName: String?) {
        if (mReactRootView != null) {
            throw IllegalStateException("Cannot loadPage while page is already running.")
        }
        // Either condition starts the component at once, so in debuggable mode the bundle-loaded
        // check is skipped.
        if (FMFReactConfigHelper.isBundleLoaded(moduleName) || FMFCommonConfigHelper.isOpenReactDebuggable()) {
            mReactRootView = createReactRootView()
            mReactRootView?.startReactApplication(reactInstanceManager, moduleName, getLaunchOptions())
            targetActivity.setContentView(mReactRootView)
        } else {
            val targetBundleData = FMFReactConfigHelper.getTargetBundleData(moduleName)
            if (targetBundleData != null) {
                // Completions for other bundles are ignored: if this page waits for "A", a
                // callback for "B" changes nothing.
                bundleLoadedListener = { registerName: String, isSuccess: Boolean ->
                    if (registerName == moduleName) {
                        if (isSuccess) {
                            mReactRootView = createReactRootView()
                            mReactRootView?.startReactApplication(reactInstanceManager, moduleName, getLaunchOptions())
                            targetActivity.setContentView(mReactRootView)
                            // The listener is cleared here on success; a failure finishes the
                            // activity, whose onDestroy releases it.
                            FMFReactConfigHelper.setBundleLoadedListener(null)
                        } else {
                            // A failed load closes the page rather than leaving the activity
                            // blank.
                            targetActivity.finish()
                        }
                    }
                }
                // The listener is registered before loading starts, so a completion reported
                // during loadScriptFromAssets still reaches it.
                FMFReactConfigHelper.setBundleLoadedListener(bundleLoadedListener)
                FMFReactConfigHelper.loadScriptFromAssets(targetBundleData)
            } else targetActivity.finish()
        }
    }

    fun onCreate(savedInstanceState: Bundle?) {
        // A null or empty name leaves the activity without any content view.
        if (TextUtils.isEmpty(mMainComponentName)) return
        loadPage(mMainComponentName)
    }

    fun onPause() {
        // A finishing activity skips the pause, so the manager hears only onHostDestroy for it.
        if (reactNativeHost.hasInstance() && !targetActivity.isFinishing) {
            reactInstanceManager.onHostPause(targetActivity)
        }
    }

    fun onResume() {
        if (reactNativeHost.hasInstance()) {
            // The activity must also implement DefaultHardwareBackBtnHandler, or this cast throws.
            reactInstanceManager.onHostResume(targetActivity, targetActivity as DefaultHardwareBackBtnHandler)
        }
    }

    fun onDestroy() {
        // Fresco memory caches are cleared on every destroy, whether or not a page was started.
        Fresco.getImagePipeline().clearMemoryCaches()
        mReactRootView?.unmountReactApplication()
        mReactRootView = null
        // The identity check releases the helper's listener only if it is still this page's, so
        // one that another page set since is left in place.
        if (FMFReactConfigHelper.getBundleLoadedListener() === bundleLoadedListener) {
            FMFReactConfigHelper.setBundleLoadedListener(null)
        }
        if (reactNativeHost.hasInstance()) {
            reactInstanceManager.onHostDestroy(targetActivity)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (reactNativeHost.hasInstance()) {
            reactInstanceManager.onActivityResult(targetActivity, requestCode, resultCode, data)
        }
    }

    /**
     * The listener is stored even when permissions is null, so it replaces any earlier pending
     * one.
     */
    open fun requestPermissions(permissions: Array<String>?, requestCode: Int, listener: PermissionListener?) {
        mPermissionListener = listener
        if (permissions != null) {
            targetActivity.requestPermissions(permissions, requestCode)
        }
    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A listener that returns false stays registered and sees later results too.
        if (mPermissionListener != null &&
            mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null
        }
    }

    /**
     * Returns true once forwarded, telling the caller the intent was handled.
     */
    fun onNewIntent(intent: Intent?): Boolean {
        if (reactNativeHost.hasInstance()) {
            reactInstanceManager.onNewIntent(intent)
            return true
        }
        return false
    }

    fun onBackPressed(): Boolean {
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.reactInstanceManager.onBackPressed()
            return true
        }
        return false
    }

    /**
     * Subclasses override this to pass initial props to the component. Null starts it without any.
     */
    open fun getLaunchOptions(): Bundle? {
        return null
    }
}

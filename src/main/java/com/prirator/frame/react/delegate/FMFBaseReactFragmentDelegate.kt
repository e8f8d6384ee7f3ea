/*
 * Runs a React Native page for a fragment: loadPage returns the root view for the fragment to
 * place, instead of setting the activity's content. When the bundle is not loaded yet, the root
 * view is created and returned at once, and the component starts inside it only after
 * FMFReactConfigHelper's listener reports success for this name. Lifecycle, result, intent,
 * permission and back calls reach the host's ReactInstanceManager only when the host already has
 * an instance. With developer support on, shouldShowDevMenuOrReload also turns the menu key and a
 * double R press into the dev menu and a JS reload.
 */
package com.prirator.frame.react.delegate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent

import androidx.fragment.app.FragmentActivity

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.infer.annotation.Assertions
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactRootView
import com.facebook.react.devsupport.DoubleTapReloadRecognizer
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionListener
import com.prirator.frame.common.FMFCommonConfigHelper
import com.prirator.frame.react.FMFReactConfigHelper

/**
 * ReactNative加载逻辑的Delegate，供Fragment使用Rn
 */
open class FMFBaseReactFragmentDelegate(activity: FragmentActivity?, mainComponentName: String?) : FMFBaseReactDelegate() {
    /**
     * The recognizer keeps state between key presses, so a double tap is detected only through
     * this one instance.
     */
    private val mDoubleTapReloadRecognizer: DoubleTapReloadRecognizer = DoubleTapReloadRecognizer()

    init {
        mActivity = activity
        mMainComponentName = mainComponentName
    }

    val context: Context
        get() = Assertions.assertNotNull(mActivity)

    val targetActivity: Activity
        get() = context as Activity

    open fun createReactRootView(): ReactRootView {
        return ReactRootView(context)
    }

    val reactNativeHost: ReactNativeHost
        get() = (targetActivity.application as ReactApplication).reactNativeHost

    val reactInstanceManager: ReactInstanceManager
        get() = reactNativeHost.reactInstanceManager

    /**
     * Returns null when the name has no bundle data, or when a view is already running it throws
     * instead. Example: for an unloaded bundle with data, an empty root view comes back now and is
     * filled later.
     */
    fun loadPage(moduleName: String?): ReactRootView? {
        // 调用此方法，必须保证前一个ReactView为空，否则抛异常
        if (mReactRootView != null) {
            throw IllegalStateException("Cannot loadPage while page is already running.")
        }
        // Either condition starts the component in the new view before it is returned.
        if (FMFReactConfigHelper.isBundleLoaded(moduleName) || FMFCommonConfigHelper.isOpenReactDebuggable()) {
            mReactRootView = createReactRootView()
            mReactRootView?.startReactApplication(reactInstanceManager, moduleName, getLaunchOptions())
        } else {
            val targetBundleData = FMFReactConfigHelper.getTargetBundleData(moduleName)
            if (targetBundleData != null) {
                // The fragment gets its root view at once; the listener starts the page in it once
                // the bundle has loaded.
                mReactRootView = createReactRootView()
                // The listener must see both a matching name and success. On failure the returned
                // view stays empty.
                FMFReactConfigHelper.setBundleLoadedListener { registerName: String, isSuccess: Boolean ->
                    if (registerName == moduleName && isSuccess) {
                        mReactRootView?.startReactApplication(reactInstanceManager, moduleName, getLaunchOptions())
                        FMFReactConfigHelper.setBundleLoadedListener(null)
                    }
                }
                FMFReactConfigHelper.loadScriptFromAssets(targetBundleData)
            }
        }
        return mReactRootView
    }

    /**
     * Returns null for a null or empty component name, so the fragment then has no view.
     */
    fun onCreateView(savedInstanceState: Bundle?): ReactRootView? {
        return if (!TextUtils.isEmpty(mMainComponentName)) loadPage(mMainComponentName) else null
    }

    fun onPause() {
        // A finishing activity skips the pause, so the manager hears only onHostDestroy for it.
        if (reactNativeHost.hasInstance() && !targetActivity.isFinishing) {
            reactInstanceManager.onHostPause(targetActivity)
        }
    }

    fun onResume() {
        if (reactNativeHost.hasInstance()) {
            // The activity must implement DefaultHardwareBackBtnHandler, or this cast throws.
            reactInstanceManager.onHostResume(targetActivity, targetActivity as DefaultHardwareBackBtnHandler)
        }
    }

    fun onDestroy() {
        // Fresco memory caches are cleared on every destroy, whether or not a page was started.
        Fresco.getImagePipeline().clearMemoryCaches()
        mReactRootView?.unmountReactApplication()
        mReactRootView = null
        if (reactNativeHost.hasInstance()) {
            reactInstanceManager.onHostDestroy(targetActivity)
        }
    }

    /**
     * Returns true when the key was consumed, so the caller should not handle it further. Outside
     * developer support it always returns false.
     */
    open fun shouldShowDevMenuOrReload(keyCode: Int, event: KeyEvent?): Boolean {
        if (reactNativeHost.hasInstance() && reactNativeHost.useDeveloperSupport) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                reactNativeHost.reactInstanceManager.showDevOptionsDialog()
                return true
            }
            // The double R check reads the focused view. mActivity!! throws if no activity was
            // given.
            val didDoubleTapR = mDoubleTapReloadRecognizer.didDoubleTapR(keyCode, mActivity!!.currentFocus)
            if (didDoubleTapR) {
                reactNativeHost.reactInstanceManager.devSupportManager.handleReloadJS()
                return true
            }
        }
        return false
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (reactNativeHost.hasInstance()) {
            reactInstanceManager.onActivityResult(targetActivity, requestCode, resultCode, data)
        }
    }

    /**
     * The listener replaces any pending one even when permissions is null.
     */
    open fun requestPermissions(permissions: Array<String>?, requestCode: Int, listener: PermissionListener?) {
        mPermissionListener = listener
        if (permissions != null) {
            targetActivity.requestPermissions(permissions, requestCode)
        }
    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only a listener that returns true is dropped. One that returns false keeps receiving
        // results.
        if (mPermissionListener != null &&
            mPermissionListener!!.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null
        }
    }

    /**
     * Returns true when the intent was forwarded, false when no instance exists yet.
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

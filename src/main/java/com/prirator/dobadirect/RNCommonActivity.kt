/*
 * Hosts a React Native screen named by the "targetReactPageBundle" intent extra, building a
 * delegate with empty launch options and a root view bound to this activity. Page id and name are
 * empty, and the bundle name is a public lazy property, so callers can read which screen was
 * requested.
 */
package com.prirator.dobadirect

import android.os.Bundle
import com.facebook.react.ReactRootView
import com.prirator.frame.react.FMFBaseReactActivity
import com.prirator.frame.react.delegate.FMFBaseReactActivityDelegate

open class RNCommonActivity : FMFBaseReactActivity() {
    val TAG = "RNCommonActivity"
    override fun getPageId(): String {
        return ""
    }

    override fun getPageName(): String {
        return ""
    }

    val targetReactPageBundle by lazy { intent.getStringExtra("targetReactPageBundle") ?: "" }

    override fun createReactActivityDelegate(): FMFBaseReactActivityDelegate {
        return object : FMFBaseReactActivityDelegate(this, mainComponentName) {
            override fun getLaunchOptions(): Bundle {
                return Bundle()
            }

            override fun createReactRootView(): ReactRootView {
                return ReactRootView(this@RNCommonActivity)
            }
        }
    }

    override fun getMainComponentName(): String {
        return targetReactPageBundle
    }

}

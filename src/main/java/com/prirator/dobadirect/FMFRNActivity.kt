/*
 * Hosts a React Native screen whose component name comes from the launching intent's
 * "targetReactPageBundle" extra. The delegate built in createReactActivityDelegate gets that name
 * through getMainComponentName, starts with empty launch options and renders into a root view
 * bound to this activity.
 */
package com.prirator.dobadirect

import android.os.Bundle
import com.facebook.react.ReactRootView
import com.prirator.frame.react.FMFBaseReactActivity
import com.prirator.frame.react.delegate.FMFBaseReactActivityDelegate

open class FMFRNActivity : FMFBaseReactActivity() {
    override fun getPageId(): String {
        return ""
    }

    override fun getPageName(): String {
        return ""
    }

    /**
     * Lazy, so the intent is read on first use; a missing extra gives an empty component name.
     */
    private val targetReactPageBundle by lazy { intent.getStringExtra("targetReactPageBundle") ?: "" }

    override fun createReactActivityDelegate(): FMFBaseReactActivityDelegate {
        return object : FMFBaseReactActivityDelegate(this, mainComponentName) {
            override fun getLaunchOptions(): Bundle {
                return Bundle()
            }

            override fun createReactRootView(): ReactRootView {
                return ReactRootView(this@FMFRNActivity)
            }
        }
    }

    override fun getMainComponentName(): String {
        return targetReactPageBundle
    }

}

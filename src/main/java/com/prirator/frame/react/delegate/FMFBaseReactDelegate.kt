/*
 * Holds the host activity, component name, running root view and pending permission listener
 * shared by the activity and fragment React delegates.
 */
package com.prirator.frame.react.delegate

import android.app.Activity

import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.PermissionListener

abstract class FMFBaseReactDelegate {

    protected var mActivity: Activity? = null

    protected var mMainComponentName: String? = null

    protected var mReactRootView: ReactRootView? = null

    protected var mPermissionListener: PermissionListener? = null
}

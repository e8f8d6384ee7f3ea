/*
 * Tracks app visibility by counting started but not yet stopped activities, and remembers the most
 * recently created activity. The count rises in onActivityStarted and falls in onActivityStopped,
 * so isForeground is true while at least one activity is visible.
 */
package com.zennoza.push_common

import android.app.Activity
import android.app.Application
import android.os.Bundle

class PushActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {
    /**
     * Stays above zero while switching screens, because Android starts the next activity before it
     * stops the previous one.
     */
    private var mActivityCount = 0
    private var mCurrentActivity: Activity? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        this.mCurrentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        mActivityCount += 1
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        mActivityCount -= 1
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    fun isForeground(): Boolean {
        return mActivityCount > 0
    }

    fun getCurrentActivity(): Activity? {
        return this.mCurrentActivity
    }
}

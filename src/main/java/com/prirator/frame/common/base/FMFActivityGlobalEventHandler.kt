package com.prirator.frame.common.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.prirator.frame.common.manager.FMFAppManager
import com.prirator.frame.common.manager.FMFPermissionManager

/**
 * Registered by FMFApplication: keeps FMFAppManager's activity stack, whose top is the current
 * activity, and hands resumes on to the permission delegate.
 */
class FMFActivityGlobalEventHandler : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        FMFAppManager.addActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // A resumed activity becomes the top of the stack.
        FMFAppManager.removeActivity(activity)
        FMFAppManager.addActivity(activity)
        FMFPermissionManager.onResume()
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        FMFAppManager.removeActivity(activity)
    }
}

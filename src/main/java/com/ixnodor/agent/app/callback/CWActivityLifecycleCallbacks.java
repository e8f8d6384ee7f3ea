/*
 * Forwards Android activity lifecycle events to the agent's view, app and session processors, each
 * keyed by the activity's fully qualified class name. Create and start both record the activity as
 * the current view. Resume marks the launch end and starts resume timing. Create, start and stop
 * also add a session event. Pause and save-instance-state do nothing, and destroy only reaches the
 * view processor.
 */
package com.ixnodor.agent.app.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.mobile.view.ViewProcessor;

public class CWActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        CLog.i("%s onActivityCreated", activity.getClass().getName());
        ViewManager.setCurrViewName(activity.getClass().getName());
        AppProcessor.activityCreateStart(activity.getClass().getName());
        ViewProcessor.viewEnter(activity, "onCreate");
        SessionProcessor.getInstance().addActivityEvent(activity.getClass().getName(), "onCreate");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        CLog.i("%s onActivityStarted", activity.getClass().getName());
        // The current view is set here as well as in onCreate, because an activity brought back
        // from the back stack gets onStart without onCreate.
        ViewManager.setCurrViewName(activity.getClass().getName());
        ViewProcessor.viewEnter(activity, "onStart");
        SessionProcessor.getInstance().addActivityEvent(activity.getClass().getName(), "onStart");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        CLog.i("%s onActivityResumed", activity.getClass().getName());
        // Resume reaches the view and app processors but adds no session event, unlike create,
        // start and stop.
        ViewManager.setAppLaunchEnd();
        AppProcessor.activityResumeStart(activity.getClass().getName());
        ViewProcessor.viewEnter(activity, "onResume");
    }

    /**
     * Pause is not reported to any processor; stop is the exit transition that gets recorded.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        CLog.i("%s onActivityStopped", activity.getClass().getName());
        ViewProcessor.viewEnter(activity, "onStop");
        SessionProcessor.getInstance().addActivityEvent(activity.getClass().getName(), "onStop");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroy is not logged and adds no session event, only a view event.
        ViewProcessor.viewEnter(activity, "onDestroy");
    }

}

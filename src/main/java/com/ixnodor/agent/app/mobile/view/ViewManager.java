/*
 * Holds process-wide navigation and event state as volatile statics: the current and previous page
 * names and view ids, the page seen by events, the latest event id and name, and a launch flag.
 * ViewProcessor and EventProcessor write this state as pages change and events fire. They read it
 * to link each record to its page, its predecessor and its triggering event, and the getters
 * return "" in place of null.
 */
package com.ixnodor.agent.app.mobile.view;

import android.view.View;

public class ViewManager {
    /**
     * The tag key under which setViewId stores a custom id, which EventProcessor reads back as the
     * event id.
     */
    public volatile static int VIEW_CONSTANT = 214748365;

    private volatile static String currViewName = "StartupPage";
    private volatile static String eventViewName = "StartupPage";
    /**
     * Initialised from currViewName, so the current and previous pages both start as StartupPage.
     */
    private volatile static String preViewName = currViewName;
    private volatile static String currEventName = "Startup";
    private volatile static String currViewId = "";
    private volatile static String currEventId = "";
    private volatile static String preViewId = "";
    private volatile static int appIsLaunch = 1;

    public static String getCurrViewName() {
        if (currViewName != null) {
            return currViewName;
        } else {
            return "";
        }
    }

    /**
     * The old name moves to preViewName only on a real change, so repeating the same page keeps
     * the true predecessor. viewClass must be non-null.
     */
    public static void setCurrViewName(String viewClass) {
        if (!viewClass.equals(currViewName)) {
            preViewName = currViewName;
            currViewName = viewClass;
        }
    }

    public static String getCurrEventName() {
        if (currEventName != null) {
            return currEventName;
        } else {
            return "";
        }
    }

    public static String getEventViewName() {
        if (eventViewName != null) {
            return eventViewName;
        } else {
            return "";
        }
    }

    public static void setEventViewName(String viewClass) {
        if (viewClass != null) {
            eventViewName = viewClass;
        }
    }

    public static String getCurrEventId() {
        if (currEventId != null) {
            return currEventId;
        } else {
            return "";
        }
    }

    public static String getCurrViewId() {
        if (currViewId != null) {
            return currViewId;
        }
        return "";
    }

    /**
     * Unlike the name setter, this shifts every time, so setting the same id twice makes the
     * previous id equal the current one.
     */
    public static void setCurrViewId(String currViewId) {
        ViewManager.preViewId = ViewManager.currViewId;
        ViewManager.currViewId = currViewId;
    }

    public static String getPreViewId() {
        if (preViewId != null) {
            return preViewId;
        }
        return "";
    }

    /**
     * Event state and eventViewName are left untouched.
     */
    public static void resetView() {
        preViewId = "";
        currViewId = "";
        currViewName = "";
        preViewName = "";
    }

    public static void setCurrEventInfo(String currEventId, String currEventName) {
        ViewManager.currEventId = currEventId;
        ViewManager.currEventName = currEventName;
    }

    public static String getPreViewName() {
        if (preViewName != null) {
            return preViewName;
        } else {
            return "";
        }
    }

    public static int getAppIsLaunch() {
        return appIsLaunch;
    }

    public static void setAppLaunchEnd() {
        if (appIsLaunch != 0)
            appIsLaunch = 0;
    }

    /**
     * An id longer than 36 characters keeps only its first 36. A null id or a null view stores
     * nothing.
     */
    public static void setViewId(View view, String id) {
        if (id != null) {
            if (id.length() > 36) {
                id = id.substring(0, 36);
            }
            if (view != null) {
                view.setTag(ViewManager.VIEW_CONSTANT, id);
            }
        }
    }
}

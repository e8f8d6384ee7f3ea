/*
 * Builds MViewBean page-view records from the Activity lifecycle callbacks that viewEnter routes.
 * onCreate opens a record in currViewBean and registers a new view id with ViewManager; onStart
 * does the same only when no record is open. onResume closes the open record with its duration and
 * stores it through DataManager.insertToSqlite. onStop writes a separate one-off record and saves
 * an exit record to SharedPreferences. initSendQuitViewData moves any exit record left by the
 * previous run into the database. quitApp finishes the tracked activities and kills the process
 * when the config flag allows it.
 */
package com.ixnodor.agent.app.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.SDKConst;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MViewBean;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ViewProcessor {


    /**
     * Stays null until the background thread in initSendQuitViewData assigns it. Until then,
     * setQuitViewData does nothing.
     */
    private volatile static SharedPreferences quitViewBeanSp = null;

    /**
     * The record opened by onCreate or onStart and closed by onResume. Null means no record is
     * open.
     */
    private static MViewBean currViewBean = null;
    /**
     * A reused exit record. Its view id and event id are fixed when it is first created, while its
     * names and times are refreshed on every stop.
     */
    private static MViewBean endViewBean = null;

    /**
     * Activities added in onCreate and removed in onDestroy, which quitApp finishes.
     */
    private static List<Activity> activities = new ArrayList<>();


    /**
     * Any other method name leaves methodType at -1 and is ignored. Exceptions from the handlers
     * are logged, not rethrown.
     */
    public static void viewEnter(Activity activity, String methodName) {
        if (activity == null || methodName == null)
            return;
        try {
            String className = activity.getClass().getName();
            int methodType = -1;
            switch (methodName) {
                case "onCreate":
                    methodType = 0;
                    break;
                case "onStart":
                    methodType = 1;
                    break;
                case "onResume":
                    methodType = 2;
                    break;
                case "onStop":
                    methodType = 3;
                    break;
                case "onDestroy":
                    methodType = 4;
                    break;
            }
            switch (methodType) {
                case 0:
                    onCreateEnter(activity, className, methodName);
                    break;
                case 1:
                    onStartEnter(activity, className, methodName);
                    break;
                case 2:
                    onResumeEnter(activity, className, methodName);
                    break;
                case 3:
                    onStopEnter(activity, className, methodName);
                    break;
                case 4:
                    onDestroyEnter(activity);
                    break;
            }

        } catch (Exception ex) {
            CLog.e("Exception = ", ex);
        }
    }

    private static void onCreateEnter(Activity activity, String className, String methodName) {
        activities.add(activity);
        // A record still open from an earlier onCreate that never reached onResume is closed here
        // first, so it is still stored.
        if (currViewBean != null) {
            currViewBean.setPrevious_class(ViewManager.getPreViewName());
            currViewBean.setEnd_time(IxnodorTimer.getIxnodorTimeMilli());
            long duration = currViewBean.getEnd_time() - currViewBean.getTimestamp();
            // A non-positive duration becomes 1, so an end of 1000 and a start of 1000 store 1.
            duration = duration <= 0 ? 1 : duration;
            currViewBean.setDuration(duration);
            DataManager.insertToSqlite(currViewBean);
            currViewBean = null;
        }
        currViewBean = new MViewBean();
        currViewBean.setClass_name(className);
        currViewBean.setMethod_name("onCreate");
        long ixnodorTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        currViewBean.setTimestamp(ixnodorTimeMilli);
        currViewBean.setStart_time(ixnodorTimeMilli);
        currViewBean.setView_class(className);
        currViewBean.setView_event("onCreate");
        String title = activity.getTitle() == null ? "N" : activity.getTitle().toString();
        currViewBean.setPage_name(title);
        currViewBean.setTarget_name(ViewManager.getCurrViewName());
        currViewBean.setEvent_tag(ViewManager.getCurrEventName());
        currViewBean.setView_type(0);
        currViewBean.setView_id(StringUtil.getUniqueID());
        // Setting the new id pushes the old current id into ViewManager's previous id, which is
        // read two lines below as this record's predecessor. Reversing the two steps would link
        // the record to the page before last.
        ViewManager.setCurrViewId(currViewBean.getView_id());
        currViewBean.setEvent_id(ViewManager.getCurrEventId());
        currViewBean.setPre_view_id(ViewManager.getPreViewId());
    }

    private static void onStartEnter(Activity activity, String className, String methodName) {

        // A record opens here only when onResume has already closed the previous one, as when an
        // activity returns from the background, so it is tagged onRestart.
        if (currViewBean == null) {
            currViewBean = new MViewBean();
            currViewBean.setClass_name(className);
            currViewBean.setMethod_name("onRestart");
            currViewBean.setStart_time(IxnodorTimer.getIxnodorTimeMilli());
            currViewBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
            currViewBean.setView_class(className);
            currViewBean.setView_event("onRestart");

            String title = activity.getTitle() == null ? "N" : activity.getTitle().toString();
            currViewBean.setPage_name(title);
            currViewBean.setTarget_name(ViewManager.getCurrViewName());
            currViewBean.setEvent_tag(ViewManager.getCurrEventName());
            // The view type is 2 when SessionProcessor holds no states, and 0 otherwise.
            currViewBean.setView_type(SessionProcessor.getInstance().getStates().size() == 0 ? 2 : 0);
            currViewBean.setView_id(StringUtil.getUniqueID());
            ViewManager.setCurrViewId(currViewBean.getView_id());
            currViewBean.setEvent_id(ViewManager.getCurrEventId());
            currViewBean.setPre_view_id(ViewManager.getPreViewId());
        }
    }

    /**
     * With no record open, for example on a second onResume in a row, nothing is written.
     */
    private static void onResumeEnter(Activity activity, String className, String methodName) {
        if (currViewBean != null) {
            currViewBean.setPrevious_class(ViewManager.getPreViewName());
            currViewBean.setEnd_time(IxnodorTimer.getIxnodorTimeMilli());
            long duration = currViewBean.getEnd_time() - currViewBean.getTimestamp();
            duration = duration <= 0 ? 1 : duration;
            currViewBean.setDuration(duration);
            DataManager.insertToSqlite(currViewBean);
            currViewBean = null;
        }
    }

    public static void onStopEnter(Activity activity, String className, String methodName) {
        // isExitH5Page records whether a web URL was set before this stop. Clearing the URL
        // afterwards means the next stop starts from empty.
        if (!H5Util.web_url.equals("")) {
            H5Util.isExitH5Page = true;
        } else {
            H5Util.isExitH5Page = false;
        }
        H5Util.web_url = "";

        String page_name = "N";
        // viewEnter never passes a null activity, so this branch serves direct callers only. It
        // builds the record from ViewManager's current state and flags it with is_anr 1.
        if (activity == null) {
            MViewBean viewBean = new MViewBean();
            viewBean.setView_class(ViewManager.getCurrViewName());
            viewBean.setView_id(ViewManager.getCurrViewId());
            viewBean.setIs_anr(1);
            viewBean.setEvent_tag(ViewManager.getCurrEventName());
            viewBean.setEvent_id(ViewManager.getCurrEventId());
            viewBean.setEnd_time(IxnodorTimer.getIxnodorTimeMilli());
            viewBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
            viewBean.setClass_name(ViewManager.getCurrViewName());
            viewBean.setView_event("onStop");
            viewBean.setTarget_name(ViewManager.getPreViewName());
            viewBean.setView_type(SessionProcessor.getInstance().getStates().size() == 0 ? 2 : 0);
            viewBean.setPage_name(page_name);
            viewBean.setMethod_name("onStop");
            DataManager.insertToSqlite(viewBean);
        } else {
            MViewBean viewBean = new MViewBean();
            viewBean.setClass_name(className);
            viewBean.setMethod_name("onStop");
            viewBean.setStart_time(IxnodorTimer.getIxnodorTimeMilli());
            viewBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
            viewBean.setView_class(className);
            viewBean.setView_event("onStop");
            page_name = activity.getTitle() == null ? "N" : activity.getTitle().toString();
            viewBean.setPage_name(page_name);
            viewBean.setTarget_name(ViewManager.getPreViewName());
            viewBean.setEvent_tag(ViewManager.getCurrEventName());
            viewBean.setView_type(SessionProcessor.getInstance().getStates().size() == 0 ? 2 : 0);
            // The view id is matched by class: the current page's id first, then the previous
            // page's id, otherwise a fresh one. Stopping the page just left after a new page has
            // opened therefore reuses preViewId.
            if (!className.equals("") && className.equals(ViewManager.getCurrViewName())) {
                viewBean.setView_id(ViewManager.getCurrViewId());
            } else if (!className.equals("") && className.equals(ViewManager.getPreViewName())) {
                viewBean.setView_id(ViewManager.getPreViewId());
            } else {
                viewBean.setView_id(StringUtil.getUniqueID());
            }
            viewBean.setEvent_id(ViewManager.getCurrEventId());
            viewBean.setPre_view_id(ViewManager.getPreViewId());
            viewBean.setPrevious_class(className);
            viewBean.setEnd_time(IxnodorTimer.getIxnodorTimeMilli());
            viewBean.setDuration(1);
            DataManager.insertToSqlite(viewBean);
            page_name = activity.getTitle() == null ? "N" : activity.getTitle().toString();
        }
        // Both branches refresh the stored exit record with this page, so the last stopped page
        // survives a kill.
        setQuitViewData(className, page_name, true);
    }

    private static void onDestroyEnter(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Runs the SharedPreferences load and the database insert on a new thread, off the caller's
     * thread. An exit record from the previous run is inserted under view_infos with the current
     * time, then cleared so it is sent once.
     */
    public static void initSendQuitViewData(final Context context) {
        if (quitViewBeanSp == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        quitViewBeanSp = context.getSharedPreferences(SDKConst.SPConst.SDK_SP_END_VIEW, Context.MODE_PRIVATE);
                        String str = quitViewBeanSp.getString("view_infos", "");
                        CLog.i("Pre Quit View Data = [%s]", str);
                        if (!StringUtil.isEmpty(str)) {
                            DBManager.insert(str, "view_infos", IxnodorTimer.getIxnodorTimeMilli());
                            quitViewBeanSp.edit().clear().commit();
                        }
                    } catch (Exception ex) {
                        CLog.e("initSendQuitViewData Exception = ", ex);
                    }
                }
            }).start();
        }
    }

    /**
     * When isSave is false, the stored record is cleared. When it is true, endViewBean is built or
     * refreshed and its toString replaces any earlier value under view_infos. commit writes
     * synchronously on the calling thread.
     */
    public static void setQuitViewData(String className, String pageName, boolean isSave) {
        try {
            if (quitViewBeanSp != null) {
                if (isSave) {
                    if (endViewBean == null) {
                        endViewBean = new MViewBean();
                        endViewBean.setMethod_name("onDestroy");
                        endViewBean.setView_event("onDestroy");
                        endViewBean.setView_type(1);
                        endViewBean.setDuration(0);
                        endViewBean.setView_id(StringUtil.getUniqueID());
                        endViewBean.setEvent_id(ViewManager.getCurrEventId());
                    }
                    endViewBean.setClass_name(className);
                    endViewBean.setView_class(className);
                    endViewBean.setPage_name(pageName);
                    endViewBean.setTarget_name(ViewManager.getCurrViewName());
                    endViewBean.setEvent_tag(ViewManager.getCurrEventName());
                    endViewBean.setPre_view_id(ViewManager.getPreViewId());
                    endViewBean.setPrevious_class(ViewManager.getPreViewName());
                    long ixnodorTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
                    // Start, timestamp and end are all derived from the same single clock reading.
                    endViewBean.setStart_time(IxnodorTimer.getIxnodorTimeMilli(ixnodorTimeMilli));
                    endViewBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli(ixnodorTimeMilli));
                    endViewBean.setEnd_time(IxnodorTimer.getIxnodorTimeMilli(ixnodorTimeMilli));
                    quitViewBeanSp.edit().putString("view_infos", endViewBean.toString()).commit();

                } else {
                    quitViewBeanSp.edit().clear().commit();
                }
            }

        } catch (Exception ex) {
            CLog.e("Exception = ", ex);
        }
    }

    public static void quitApp() {
        try {
            // Returns without finishing anything unless isCrashBeforeQuitApp is true.
            if (!ConfigModel.getInstance().isCrashBeforeQuitApp()) {
                CLog.i("The Current App is not killed.");
                return;
            }

            CLog.i("The Current App is killed.");
            if (activities != null && activities.size() > 0) {
                // Each tracked activity is finished before killProcess is called on the app's own
                // pid, and System.exit is a second step after it.
                for (int i = 0; i < activities.size(); i++) {
                    activities.get(i).finish();
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);

        } catch (Exception ex) {
            CLog.e("Exception =", ex);
        } catch (Error err) {
            CLog.e("Error =", err);
        }
    }
}

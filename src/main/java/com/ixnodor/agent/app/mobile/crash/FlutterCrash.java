package com.ixnodor.agent.app.mobile.crash;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MCrashBean;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;

public class FlutterCrash {
    /**
     * Records a Flutter crash as crash type 3, then ends the session, much as a native crash
     * would.
     */
    public static void setFlutterCrashInfo(String trackDetails, String exName, String className, String methodName){
        MCrashBean bean = new MCrashBean();
        bean.setClass_name(className);
        bean.setMethod_name(methodName);
        // Flutter reports no line number, so an empty string is stored.
        bean.setLineNum("");
        bean.setMem_free(DeviceUtil.getAvailableMemSize());
        bean.setCpu_used(CpuMemMonitor.getCpuUsedPercent());
        bean.setCollect_time(IxnodorTimer.getIxnodorTimeMilli());
        bean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
        bean.setSession_id(SessionProcessor.getInstance().getSessionId());
        bean.setSession_start(SessionProcessor.getInstance().getSessionStartTime());
        bean.setSession_end(IxnodorTimer.getIxnodorTimeMilli());
        bean.setSession_setup(SessionProcessor.getInstance().getSessionStartup());
        // Double quotes are swapped for single quotes, and a null trace is stored as an empty
        // string.
        bean.setTrack_details(null == trackDetails ? "" : trackDetails.replace("\"", "'"));
        bean.setCrash_name(exName);
        bean.setCrash_type(3);
        bean.setCrash_app_version( DeviceUtil.getAppVersion());
        bean.setEvent_id(ViewManager.getCurrEventId());
        bean.setView_id(ViewManager.getCurrViewId());
        bean.setIs_launch(ViewManager.getAppIsLaunch());
        bean.setIs_foreground(SessionProcessor.getInstance().getForeground());
        bean.setPackage_name(CWSDK.getAppContext().getPackageName());
        bean.setWeb_url(H5Util.web_url.equals("") ? "" : H5Util.web_url);
        // The start id is taken only while the app is launching; otherwise an empty string marks
        // that no startup was open.
        bean.setStart_id(ViewManager.getAppIsLaunch() == 1 ? AppProcessor.getStartId() : "");

        // The callback runs before the insert so that its extra data is stored with the bean.
        CrashUtil.extraCallBackMessage(bean);

        // A crash during launch closes the open startup record.
        if (!"".equals(bean.getStart_id())) {
            AppProcessor.appStartupEnded(1);
        }

        DataManager.insertToSqlite(bean);

        SessionProcessor.getInstance().finishSession(true);


        // Clearing this preference file removes all saved end-view state once the crash is stored.
        SharedPreferences sharedPreferences = CWSDK.getAppContext().getSharedPreferences("com.ixnodor.sdk.mobile.end_view", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }
}

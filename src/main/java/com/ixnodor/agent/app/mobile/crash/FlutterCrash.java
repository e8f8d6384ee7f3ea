package com.ixnodor.agent.app.mobile.crash;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.constant.SDKConst;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.bean.MCrashBean;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;

public class FlutterCrash {
    /**
     * Records a Flutter crash as crash type 3, then ends the session, much as a native crash
     * would.
     */
    public static void setFlutterCrashInfo(String trackDetails, String exName, String className, String methodName){
        // Double quotes are swapped for single quotes, and a null trace is stored as an empty
        // string. Flutter reports no line number, so the line stays empty.
        MCrashBean bean = JavaCrash.createCrashBean(3, exName,
                null == trackDetails ? "" : trackDetails.replace("\"", "'"), null);
        bean.setClass_name(className);
        bean.setMethod_name(methodName);

        DataManager.insertToSqlite(bean);

        SessionProcessor.getInstance().finishSession(true);


        // Clearing this preference file removes all saved end-view state once the crash is stored.
        SharedPreferences sharedPreferences = CWSDK.getAppContext().getSharedPreferences(SDKConst.SPConst.SDK_SP_END_VIEW, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }
}

/*
 * Starts crash capture and holds the app's crash callback. crashInit constructs JavaCrash for the
 * Java side, without keeping the instance, and then starts native capture with the context. The
 * callback saved by the setter is read back by CrashUtil.extraCallBackMessage while a crash report
 * is built.
 */
package com.ixnodor.agent.app.mobile.crash;

import android.content.Context;
import android.text.TextUtils;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.log.CLog;

import java.io.File;
import java.io.IOException;

public class CrashManager {
    private static CWSDK.CrashHandleCallback crashHandleCallback;
    public static void crashInit(Context context){
        initJavaCrash();
        NativeCrash.init(context);
    }

    private static void initJavaCrash(){
        new JavaCrash();
    }

    /**
     * Returns a File in the app's internal files directory and creates it empty if it is absent. A
     * null context or an empty name gives null, and a failed create is only logged, so the
     * returned File may not exist.
     */
    public static File getInternalFilesDirectory(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            CLog.e("context or fileName is null.");
            return null;
        }

        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                CLog.e("create the new File fail ", file.getPath());
            }
        }
        return file;
    }

    public static void setFlutterCrashInfo(String trackDetails, String crashName, String className, String methodName){
        FlutterCrash.setFlutterCrashInfo(trackDetails,crashName,className,methodName);
    }

    public static void setCrashHandleCallback(CWSDK.CrashHandleCallback crashHandleCallback) {
        CrashManager.crashHandleCallback = crashHandleCallback;
    }

    public static CWSDK.CrashHandleCallback getCrashHandleCallback() {
        return crashHandleCallback;
    }
}

package com.ixnodor.agent.app.mobile.crash;

import android.content.Context;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MCrashBean;

import java.io.File;
import java.util.Map;

/**
 * Java side of the native crash hook of the IxnodorCrash library. init hands the library the
 * file it writes a crash to; on the next start a crash found there is recorded (crash type 2).
 * Without the library (the enable flag off) nothing is handed over.
 */
public class NativeCrash {
    private static final String CRASH_FILE = "ixnodor_native_crash.txt";
    private static volatile boolean nativeCrashEnable = false;
    private static volatile boolean inited = false;

    public static void setNativeCrashEnable(boolean enable) {
        nativeCrashEnable = enable;
    }

    /**
     * Safe to call twice (CrashManager and ServerConfigWorker both call it): the library is set
     * up once.
     */
    public static synchronized void init(Context context) {
        if (!nativeCrashEnable || inited || !ConfigModel.getInstance().isCollect(1)) {
            return;
        }
        File file = new File(context.getFilesDir(), CRASH_FILE);
        if (file.exists() && file.length() > 0) {
            onNativeCrash(file.getPath());
        }
        try {
            nativeInit(file.getPath());
            inited = true;
        } catch (Throwable e) {
            CLog.e("NativeCrash init Error = ", e);
        }
    }

    /**
     * Records the crash the library wrote to filePath, then removes the file.
     */
    public static void onNativeCrash(String filePath) {
        Map<String, String> info = CrashUtil.fileRead(filePath);
        MCrashBean bean = JavaCrash.createCrashBean(2, info.containsKey("signal") ? info.get("signal") : "", "", null);
        bean.setNative_track(info.containsKey("cStack") ? info.get("cStack") : "");
        DataManager.insertToSqlite(bean);
        CrashUtil.deleteFile(filePath);
    }

    private static native void nativeInit(String crashFilePath);
}

package com.ixnodor.agent.app.mobile.anr;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MAnrBean;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.Map;

/**
 * ANR detection: a watchdog thread posts a tick to the main thread and records an ANR when the
 * main thread has not run it within ANR_TIMEOUT_MS. One ANR is recorded per blocking spell.
 */
public class AnrManager {
    static final long ANR_TIMEOUT_MS = 5000L;
    private static volatile Thread watchdog;
    private static volatile boolean tickDone;

    public static synchronized void anrInit(Context context) {
        if (watchdog != null) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reported = false;
                while (!Thread.currentThread().isInterrupted()) {
                    tickDone = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tickDone = true;
                        }
                    });
                    try {
                        Thread.sleep(ANR_TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (tickDone) {
                        reported = false;
                    } else if (!reported) {
                        reported = true;
                        if (ConfigModel.getInstance().isCollect(2)) {
                            DataManager.insert(createAnrBean());
                        }
                    }
                }
            }
        }, "CWSDK-ANR-Watchdog");
        watchdog.setDaemon(true);
        watchdog.start();
    }

    static MAnrBean createAnrBean() {
        Thread main = Looper.getMainLooper().getThread();
        MAnrBean bean = new MAnrBean();
        bean.setAnrID(StringUtil.getUniqueID());
        bean.setAnrType("main thread blocked");
        bean.setShortDesc("The main thread did not respond for " + ANR_TIMEOUT_MS + " ms");
        bean.setAnrThread(main.getName());
        bean.setAnrTrace(stackText(main.getStackTrace()));
        StringBuilder all = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            all.append(entry.getKey().getName()).append(":\n").append(stackText(entry.getValue()));
        }
        bean.setAllThread(all.toString());
        bean.setMem_free(DeviceUtil.getAvailableMemSize());
        bean.setCpu_used(CpuMemMonitor.getCpuUsedPercent());
        bean.setSn(Build.SERIAL);
        bean.setRom(Build.DISPLAY);
        bean.setWeb_url(H5Util.web_url);
        bean.setEvent_id(ViewManager.getCurrEventId());
        bean.setView_id(ViewManager.getCurrViewId());
        bean.setTarget_name(ViewManager.getCurrViewName());
        CLog.w("ANR detected: %s", bean.getShortDesc());
        return bean;
    }

    private static String stackText(StackTraceElement[] stack) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : stack) {
            sb.append("at ").append(element).append('\n');
        }
        return sb.toString();
    }
}

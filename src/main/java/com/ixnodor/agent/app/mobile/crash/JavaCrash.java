package com.ixnodor.agent.app.mobile.crash;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MCrashBean;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * Java crash capture: the constructor installs this as the default uncaught-exception handler.
 * A crash is recorded (with the app's CrashHandleCallback extras) and then handed on to the
 * handler that was there before, so the app still ends as it would have.
 */
public class JavaCrash implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public JavaCrash() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            if (ConfigModel.getInstance().isCollect(1)) {
                ExceBean exceBean = new ExceBean();
                CrashUtil.joinStackTrace(throwable, exceBean);
                StackTraceElement[] stack = throwable.getStackTrace();
                DataManager.insertToSqlite(createCrashBean(1, throwable.getClass().getName(),
                        exceBean.getPrinter().toString(), stack.length > 0 ? stack[0] : null));
                SessionProcessor.getInstance().finishSession(true);
            }
        } catch (Throwable e) {
            CLog.e("JavaCrash Exception = ", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * A crash record of the given type (1 Java, 2 native, 3 Flutter) with the app's state at the crash and
     * the extras of the app's CrashHandleCallback. top is the frame that threw, if known.
     */
    static MCrashBean createCrashBean(int crashType, String crashName, String trackDetails, StackTraceElement top) {
        MCrashBean bean = new MCrashBean();
        if (top != null) {
            bean.setClass_name(top.getClassName());
            bean.setMethod_name(top.getMethodName());
            bean.setLineNum(String.valueOf(top.getLineNumber()));
        }
        bean.setTrack_details(trackDetails);
        bean.setCrash_name(crashName);
        bean.setCrash_type(crashType);
        bean.setMem_free(DeviceUtil.getAvailableMemSize());
        bean.setCpu_used(CpuMemMonitor.getCpuUsedPercent());
        bean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
        bean.setSession_id(SessionProcessor.getInstance().getSessionId());
        bean.setSession_start(SessionProcessor.getInstance().getSessionStartTime());
        bean.setSession_end(IxnodorTimer.getIxnodorTimeMilli());
        bean.setSession_setup(SessionProcessor.getInstance().getSessionStartup());
        bean.setCrash_app_version(DeviceUtil.getAppVersion());
        bean.setEvent_id(ViewManager.getCurrEventId());
        bean.setView_id(ViewManager.getCurrViewId());
        bean.setIs_launch(ViewManager.getAppIsLaunch());
        bean.setIs_foreground(SessionProcessor.getInstance().getForeground());
        bean.setPackage_name(CWSDK.getAppContext().getPackageName());
        bean.setWeb_url(H5Util.web_url);
        bean.setStart_id(ViewManager.getAppIsLaunch() == 1 ? AppProcessor.getStartId() : "");
        CrashUtil.extraCallBackMessage(bean);
        // A crash during launch closes the open startup record.
        if (!"".equals(bean.getStart_id())) {
            AppProcessor.appStartupEnded(1);
        }
        return bean;
    }
}

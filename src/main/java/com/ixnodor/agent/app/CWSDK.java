/*
 * Entry point of a monitoring agent whose state is all static, so every CWSDK instance configures
 * the same ConfigOption and context. A static block tries to load two native libraries and records
 * whether each loaded. withAppKey creates or reuses the shared ConfigOption and returns an
 * instance for chaining, and start runs a one-time initialization that passes configOption to
 * ConfManager.configInit, starts background workers and registers activity lifecycle hooks.
 * Options must therefore be set before start. The remaining static methods hand user-supplied ids,
 * events, exceptions and callbacks to other components.
 */
package com.ixnodor.agent.app;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.ixnodor.agent.app.config.ConfManager;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.config.ConfigOption;
import com.ixnodor.agent.app.config.JSCodeWorker;
import com.ixnodor.agent.app.config.ServerCdnWorker;
import com.ixnodor.agent.app.config.ServerConfigWorker;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.anr.AnrManager;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MBasicBean;
import com.ixnodor.agent.app.mobile.bean.MEventBean;
import com.ixnodor.agent.app.mobile.crash.CrashManager;
import com.ixnodor.agent.app.mobile.crash.CustomException;
import com.ixnodor.agent.app.mobile.crash.NativeCrash;
import com.ixnodor.agent.app.mobile.http.NativeHttpHandler;
import com.ixnodor.agent.app.mobile.http.NativeHttpManager;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.EventProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.Map;

public class CWSDK {
    /**
     * Set by start to the application context rather than whichever component called start.
     */
    private static volatile Context appContext;
    /**
     * Created lazily by withAppKey or getConfigOption, and replaced only by setConfigOption.
     */
    private static volatile ConfigOption configOption;
    /**
     * Serves as the guard in start and is set only after every init step there has returned;
     * volatile so isSdkInited sees it from any thread.
     */
    private static volatile boolean sdkInited = false;

    static {
        // A missing or broken library throws an Error such as UnsatisfiedLinkError, which is why
        // Throwable is caught; class loading then continues with the flag recorded as false.
        try {
            System.loadLibrary("IxnodorCrash");
            NativeCrash.setNativeCrashEnable(true);
            Log.i("[IXNODOR]", "NativeCrash Load so Success.");
        } catch (Throwable e) {
            NativeCrash.setNativeCrashEnable(false);
            Log.e("[IXNODOR]", "NativeCrash so could not found.");
        }
        // Loaded separately, so the HTTP library can be available even when the crash library is
        // not.
        try {
            System.loadLibrary("IxnodorHttp");
            NativeHttpManager.setNativeHttpLoaded(true);
            Log.i("[IXNODOR]", "NativeHttp Load so Success.");
        } catch (Throwable e) {
            NativeHttpManager.setNativeHttpLoaded(false);
            Log.e("[IXNODOR]", "NativeHttp so could not found.");
        }
    }

    public static boolean isSdkInited() {
        return sdkInited;
    }

    private CWSDK() {
    }

    /**
     * Both overloads reuse an existing ConfigOption, so a second call overwrites key and domain on
     * the same object.
     */
    public static CWSDK withAppKey(String appKey, String domain) {
        if (configOption == null) {
            configOption = new ConfigOption();
        }
        configOption.setAppKey(appKey);
        configOption.setDomain(domain);
        return new CWSDK();
    }

    /**
     * Leaves any domain set earlier unchanged.
     */
    public static CWSDK withAppKey(String appKey) {
        if (configOption == null) {
            configOption = new ConfigOption();
        }
        configOption.setAppKey(appKey);
        return new CWSDK();
    }

    /**
     * configOption is non-null here because the constructor is private and both withAppKey
     * overloads create the option before constructing.
     */
    public CWSDK enableLogging(boolean isOpen) {
        configOption.setDebug(isOpen);
        return this;
    }

    /**
     * Adopts the caller's object but first copies the app key, domain and debug flag onto it, so
     * values from withAppKey and enableLogging survive; a null argument is ignored and the current
     * option is kept.
     */
    public CWSDK setConfigOption(ConfigOption _configOption) {
        if (configOption != null && _configOption != null) {
            _configOption.setAppKey(configOption.getAppKey());
            _configOption.setDomain(configOption.getDomain());
            _configOption.setDebug(configOption.isDebug());
            configOption = _configOption;
        }
        return this;
    }

    /**
     * Never returns null, creating an empty option on first use.
     */
    public static ConfigOption getConfigOption() {
        if (configOption == null) {
            configOption = new ConfigOption();
        }
        return configOption;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Synchronized and guarded by sdkInited, so later calls return early. Configuration and time
     * sync come first, then DB and device setup, workers, data, session, crash, HTTP and ANR setup
     * and lifecycle registration. The flag is set last, so an exception in any step leaves
     * sdkInited false and a later call repeats the steps.
     */
    public synchronized void start(Context context) {
        if (sdkInited) {
            Log.d("IXNODOR", "CWSDK is alreadly running!");
            return;
        }
        long startTime = System.currentTimeMillis();
        // A null context throws NullPointerException here, before any other setup.
        appContext = context.getApplicationContext();
        ConfManager.configInit(appContext, configOption);
        IxnodorTimer.syncTimeCheck();
        CLog.i("CWSDK Version = [%s]", MBasicBean.SDK_VER);
        CLog.i("Context Class = [%s]", context.getClass().getName());
        DBManager.initDB(appContext);
        DeviceUtil.deviceInit(appContext);
        ServerConfigWorker serverWorker = new ServerConfigWorker("CWSDK-Config-Worker", appContext);
        serverWorker.start();
        ServerCdnWorker cdnWorker = new ServerCdnWorker("CWSDK-CDN-Worker", appContext);
        cdnWorker.start();
        // The JS code worker starts only when ConfigModel reports type 1, and then after a 500 ms
        // delay.
        if (ConfigModel.getInstance().getJsCodeType() == 1) {
            JSCodeWorker jsCodeWorker = new JSCodeWorker("CWSDK-JSCode-Worker");
            jsCodeWorker.setPostDelayTime(500);
            jsCodeWorker.start();
        }
        // Its first run waits 1000 ms; run in AbstractBaseThread applies postDelayTime before the
        // first pass.
        CpuMemMonitor cpuWorker = new CpuMemMonitor("CWSDK-CPU-Monitor");
        cpuWorker.setPostDelayTime(1000);
        cpuWorker.start();
        DataManager.dataManagerInit(appContext);
        // Obtains the session singleton ahead of the startup event, which reads its session id
        // below.
        SessionProcessor.getInstance();
        CrashManager.crashInit(appContext);
        NativeHttpHandler.httpInit(appContext);
        AnrManager.anrInit(appContext);
        AppProcessor.registerActivityLifecycle(appContext, true);
        CLog.i("Init duration = [%s]ms", System.currentTimeMillis() - startTime);
        sdkInited = true;
        CLog.i("CWSDK Init Success.");
        // Records one synthetic Startup event per successful start; its id is also registered as
        // the current event in ViewManager before the insert.
        MEventBean model = new MEventBean();
        model.setEvent_type("Startup");
        model.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
        model.setTarget_name("StartupPage");
        model.setEvent_tag("Startup");
        model.setAction_title("StartupPage");
        model.setAction_name("StartupPage");
        String event_id = StringUtil.getUniqueID();
        model.setEvent_id(event_id);
        model.setSession_id(SessionProcessor.getInstance().getSessionId());
        ViewManager.setCurrEventInfo(event_id, "Startup");
        DataManager.insert(model);
    }

    public static void setDeviceId(String device) {
        DeviceUtil.setDeviceId(device);
    }

    public static void setChannel(String channel) {
        DeviceUtil.setCodeChannel(channel);
    }

    public static void setCustomException(String name, Throwable throwable, String desc, String note) {
        CustomException.setCustomException(name, throwable, desc, note);
    }

    public static void setCustomEvent(String action_name, String action_title) {
        EventProcessor.setCustomEvent(action_name, action_title);
    }

    public static void setUserInfo(String uid, Map<String, String> extraDatas) {
        UserInfoSendWorker.setCustomUserInfo(uid, extraDatas);
    }

    public static void setCrashHandleCallback(CrashHandleCallback onCrashHandleCallback) {
        CrashManager.setCrashHandleCallback(onCrashHandleCallback);
    }

    public static void setViewId(View view, String viewId) {
        ViewManager.setViewId(view, viewId);
    }

    /**
     * Both hooks return null unless overridden; subclasses override whichever they need, and each
     * call is synchronized on the callback instance.
     */
    public static abstract class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorName, String errorMessage) {
            return null;
        }

        public synchronized String onCrashHandleStart2GetExtraDatas(int crashType, String errorName, String errorMessage) {
            return null;
        }
    }
}

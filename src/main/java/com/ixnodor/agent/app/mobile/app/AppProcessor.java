/*
 * Measures one cold start and any later hot starts of the host app using static state, and hands
 * each result to DataManager as an MStartupBean. The Application calls appAttachStart and
 * appCreateStart, and the lifecycle callbacks then drive activityCreateStart and
 * activityResumeStart. The main activity's first resume, or another activity create after it, ends
 * the cold start through appStartupEnded, and the caller then sets appLoadEnded for good. After
 * that, activityStartReStart opens a hot start and the next resume closes it through
 * activityResumeReStart and appHotStartEnded. The durations assume this call order, and
 * appStartupEnded clamps times that arrive out of order.
 */
package com.ixnodor.agent.app.mobile.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.callback.CWActivityLifecycleCallbacks;
import com.ixnodor.agent.app.config.SPStartupConfig;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MStartupBean;
import com.ixnodor.agent.app.mobile.interaction.InteractionManager;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppProcessor {

    /**
     * APP完成启动过程标记
     */
    public static boolean appLoadEnded = false;
    /**
     * APP启动阶段的唯一ID
     */
    private static String startId = null;
    /**
     * 标记当前应用当前是否在启动中
     */
    private static boolean isAppStartUp = false;

    private static boolean isNew = false;
    /**
     * Application onCreate 方法的进入时间(单位：ms)
     */
    private static long appCreateStartTime = 0;
    /**
     * Application onCreate 方法的结束时间(单位：ms)
     */
    private static long appCreateEndTime = -1;
    /**
     * Activity启动的总时间(单位：ms)
     */
    private static long activityDuration = 0;
    /**
     * Activity的onCreate方法运行开始的时间(单位：ms)
     */
    private static long activityCreateStartTime = 0;
    /**
     * Activity的onResume方法运行开始的时间(单位：ms)
     */
    private static long activityResumeStartTime = 0;
    /**
     * App的AttachBaseContext方法运行开始的时间(单位：ms)
     */
    private static long appAttachStartTime = 0;

    /**
     * Set once the activity taken as the main one has been created. From then on, the next
     * activity create or first resume of an activity ends the cold start.
     */
    private static boolean isEnterMainActivityCreated = false;

    //应用热启动检测
    public static boolean appHotStart = false;
    /**
     * Start of the open hot start, read from IxnodorTimer rather than System.currentTimeMillis. It
     * is zero when no hot start is open.
     */
    private static long appHotStartTime = 0;

    /**
     * Names of activities whose first resume was already counted during the cold start, so a later
     * resume of the same activity adds no time. Cleared when the start report is built.
     */
    private static Map<String, String> activityExecuteMap = new HashMap<>();
    /**
     * Keeps the callbacks from being registered twice. It stays false when registration threw, so
     * a later call tries again.
     */
    private static volatile boolean activityLifecycleCallbackInited = false;
    /**
     * 应用配置的自定义MainActivity
     */
    private static String customMainActivity;

    /**
     * Application context saved by appCreateStart, used to read and persist the startup config
     * when the cold start ends.
     */
    private static Context mContext;

    /**
     * The cast to Application throws if the application context is not one, and the error then
     * goes to CLog or to the Android Log depending on useCLog. appCreateStart passes false here.
     */
    public static void registerActivityLifecycle(Context context, boolean useCLog) {
        if (!activityLifecycleCallbackInited) {
            try {
                Application application = (Application) context.getApplicationContext();
                application.registerActivityLifecycleCallbacks(new CWActivityLifecycleCallbacks());
                activityLifecycleCallbackInited = true;
            } catch (Exception e) {
                if (useCLog) {
                    CLog.e("ActivityLifecycleCallbacks Exception = ", e);
                } else {
                    Log.e("[IXNODOR]", "ActivityLifecycleCallbacks Exception = ", e);
                }
            }

        }
    }

    /**
     * Flags startup as running and records the earliest point the cold start is measured from.
     */
    public static void appAttachStart() {
        isAppStartUp = true;
        appAttachStartTime = System.currentTimeMillis();
    }

    public static void appCreateStart(Context context, String className) {
        // Only the first call does work: startId is assigned inside and never reset, so repeat
        // calls change no times.
        try {
            //防止在应用启动过程中多次调用
            if (startId == null) {
                Log.i("[IXNODOR]", "Application CreateStart enter, MainActivity = [" + className + "]");
                appCreateStartTime = System.currentTimeMillis();
                startId = StringUtil.getUniqueID();
                registerActivityLifecycle(context.getApplicationContext(), false);
                // A null or blank name leaves customMainActivity null, and activityCreateStart
                // then takes whichever activity is created first as the main one.
                if (className == null || className.trim().equals("")) {
                    customMainActivity = null;
                } else {
                    // Slashes become dots so a name like a/b/Main compares with the manifest form
                    // a.b.Main. A name not declared in this package is dropped as if none were
                    // given.
                    className = className.replace("/", ".");
                    if (AppProcessor.hasMainActivity(context.getApplicationContext(), className)) {
                        customMainActivity = className;
                    } else {
                        customMainActivity = null;
                    }
                }
                // Keeps the first stored context; later calls never replace it.
                if (mContext == null) {
                    mContext = context.getApplicationContext();
                }
                // SPStartupConfig初始化
                SPStartupConfig.getInstance(mContext);
                Log.i("[IXNODOR]", "Current MainActivity = [" + customMainActivity + "]");
            }
        } catch (Exception e) {
            Log.e("[IXNODOR]", "appCreateStart Exception = ", e);
        }
    }

    /**
     * Works only until the cold start ends. The first create also closes the Application phase,
     * and the create time is kept so the matching resume can add the activity's load span.
     */
    public static void activityCreateStart(String name) {
        try {
            if (!appLoadEnded) {
                if (isEnterMainActivityCreated) {
                    // Reached when another activity is created after the main one, which ends the
                    // cold start.
                    appStartupEnded(2);
                    appLoadEnded = true;
                } else {
                    activityCreateStartTime = System.currentTimeMillis();
                    // -1 is the unset marker, so only the first activity create fixes the end of
                    // the Application phase.
                    if (appCreateEndTime == -1) {
                        appCreateEndTime = activityCreateStartTime;
                    }
                    // With no configured main activity, the first activity created counts as the
                    // main one.
                    if (customMainActivity == null) {
                        isEnterMainActivityCreated = true;
                    } else {
                        // Normalized like the configured name so both compare in dotted form.
                        name = name.replace("/", ".");
                        Log.i("[IXNODOR]", "App activity = [" + name + "]");
                        if (name.equals(customMainActivity)) {
                            isEnterMainActivityCreated = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * During the cold start, only an activity's first resume counts: it ends the start if the main
     * activity exists, otherwise it adds its create-to-resume span. Once appLoadEnded is true,
     * every resume goes to hot start handling instead.
     */
    public static void activityResumeStart(String activityName) {
        try {
            if (!appLoadEnded) {
                if (activityExecuteMap.get(activityName) == null) {
                    if (isEnterMainActivityCreated) {
                        appStartupEnded(2);
                        appLoadEnded = true;
                    } else {
                        // Example: created at 2000 and resumed at 2300 adds 300 ms.
                        activityDuration = activityDuration + (System.currentTimeMillis() - activityCreateStartTime);
                        activityExecuteMap.put(activityName, activityName);
                    }
                }
            } else {
                activityResumeReStart(activityName);
            }
        } catch (Exception e) {
        }
    }

    /**
     * @param isCrash 应用启动过程中被强制关闭时，记录为启动失败。
     */
    public static void appStartupEnded(int isCrash) {
        // Builds the single cold start record and does nothing once appLoadEnded is true. This
        // method never sets that flag itself; the lifecycle callers set it right after calling. An
        // isCrash of 1 goes to DataManager.insertToSqlite, and any other value to
        // DataManager.insert.
        try {
            if (!appLoadEnded) {
                activityExecuteMap.clear();
                // Adds the time from the last activity create to now, so the main activity's own
                // load is counted even when it never reached the resume branch; with no activity
                // created yet there is none.
                if (activityCreateStartTime > 0) {
                    activityDuration = activityDuration + (System.currentTimeMillis() - activityCreateStartTime);
                }
                MStartupBean bean = new MStartupBean();
                // Still -1 when no activity was created, so the Application phase is taken to end
                // now.
                if (appCreateEndTime <= 0) {
                    appCreateEndTime = System.currentTimeMillis();
                }
                // These clamps keep attach <= create start <= create end, so no phase span is
                // negative. A missing or too-late create start collapses onto the create end, and
                // attach collapses onto the create start in the same way.
                if (appCreateStartTime <= 0 || appCreateStartTime > appCreateEndTime) {
                    appCreateStartTime = appCreateEndTime;
                }
                if (appAttachStartTime <= 0 || appAttachStartTime > appCreateStartTime) {
                    appAttachStartTime = appCreateStartTime;
                }
                // startType is 1 when the config reports a first startup and 2 otherwise. With
                // neither context available it stays 2 and nothing is persisted.
                int startType = 2;
                if (mContext != null) {
                    startType = SPStartupConfig.getInstance(mContext).isFirstStartup() ? 1 : 2;
                    // 数据落磁盘
                    SPStartupConfig.getInstance(mContext).saveToSP();
                } else if (CWSDK.getAppContext() != null) {
                    startType = SPStartupConfig.getInstance(CWSDK.getAppContext()).isFirstStartup() ? 1 : 2;
                    // 数据落磁盘
                    SPStartupConfig.getInstance(CWSDK.getAppContext()).saveToSP();
                }
                bean.setStartMilli(appAttachStartTime);
                bean.setSession_id(SessionProcessor.getInstance().getSessionId());
                bean.setStartType(startType);
                bean.setIsCrash(isCrash);
                bean.setExecDuration(0);
                bean.setStartId(startId == null ? StringUtil.getUniqueID() : startId);
                // Example: attach 1000, create start 1200, create end 1500 and activityDuration
                // 800 give init 200, app load 300, end 2300 and a total of 1300.
                long initDuration = appCreateStartTime - appAttachStartTime;
                long appLoadDuration = appCreateEndTime - appCreateStartTime;
                bean.setInitDuration(initDuration);
                bean.setAppLoadDuration(appLoadDuration);
                bean.setViewLoadDuration(activityDuration);
                bean.setEndMilli(appAttachStartTime + initDuration + appLoadDuration +
                        activityDuration);
                bean.setDurationMicro(initDuration + appLoadDuration + activityDuration);

                bean.setMem_free(DeviceUtil.getAvailableMemSize());
                bean.setMem_used(CpuMemMonitor.getMemUsed());
                bean.setCpu_used(CpuMemMonitor.getCpuUsedPercent());
                //应用启动事件
                if (InteractionManager.getInteractionInfo() != null && InteractionManager.getInteractionInfo().size() > 0) {
                    // Stages are set by thresholds. Example: with create start 1200 and create end
                    // 1500, an interaction starting at 1100 gets 1, one at 1300 gets 2, and one at
                    // 1600 gets 3.
                    for (int i = 0; i < InteractionManager.getInteractionInfo().size(); i++) {
                        //1:发生在启动之前，2：发生在启动页面，3：发生在启动之后

                        if (InteractionManager.getInteractionInfo().get(i).getStartTimeMilli() < appCreateStartTime) {
                            InteractionManager.getInteractionInfo().get(i).setStage(1);
                        } else if (InteractionManager.getInteractionInfo().get(i).getStartTimeMilli() < appCreateEndTime) {
                            InteractionManager.getInteractionInfo().get(i).setStage(2);
                        } else {
                            InteractionManager.getInteractionInfo().get(i).setStage(3);
                        }
                    }
                    bean.setInteraction_info(InteractionManager.getInteractionInfo());
                }
                if (isCrash == 1) {
                    DataManager.insertToSqlite(bean);
                } else {
                    DataManager.insert(bean);
                }
            }
        } catch (Exception e) {
            // CLog is used only once the SDK is initialized; before that, the Android Log is used.
            if (CWSDK.isSdkInited()) {
                CLog.e("App Startup Exception = ", e);
            } else {
                Log.w("[IXNODOR]", "App Startup Exception = ", e);
            }
        } finally {
            // Cleared in finally, so the flag is reset even when building or storing the record
            // threw.
            isAppStartUp = false;
        }
    }

    /**
     * Runs on each activity start and flags startup as running. A hot start opens only after the
     * cold start ended and while none is open, so repeated starts before a resume keep the first
     * time.
     */
    public static void activityStartReStart(String activityName) {
        try {
            isAppStartUp = true;
            if (appLoadEnded && !appHotStart) { //热启动定义为应用已经使用时对点进行统计
                appHotStart = true;
                appHotStartTime = IxnodorTimer.getIxnodorTimeMilli();
            }
        } catch (Exception e) {
        }
    }

    /**
     * On resume, closes an open hot start and resets its fields so the next activityStartReStart
     * can open a new one. With no hot start open it does nothing.
     */
    private static void activityResumeReStart(String activityName) {
        try {
            if (appLoadEnded && appHotStart) {
                isAppStartUp = false;
                appHotStartEnded(2);
                appHotStart = false;
                appHotStartTime = 0;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a type 3 record that counts the whole span from the hot start time to now as view
     * load, with init and app load set to zero. Example: hot start at 5000 and now 5400 give view
     * load 400, total 400 and end 5400.
     */
    private static void appHotStartEnded(int isCrash) {
        try {
            if (appLoadEnded) { //应用曾经进入前台
                long curTime = IxnodorTimer.getIxnodorTimeMilli();
                MStartupBean bean = new MStartupBean();

                bean.setStartMilli(appHotStartTime);
                bean.setSession_id(SessionProcessor.getInstance().getSessionId());
                bean.setStartType(3);
                bean.setIsCrash(isCrash);
                bean.setExecDuration(0);
                bean.setStartId(StringUtil.getUniqueID());
                bean.setInitDuration(0);
                bean.setAppLoadDuration(0);

                bean.setViewLoadDuration(curTime - appHotStartTime);
                bean.setEndMilli(curTime);
                bean.setDurationMicro(curTime - appHotStartTime);

                bean.setMem_free(DeviceUtil.getAvailableMemSize());
                bean.setMem_used(CpuMemMonitor.getMemUsed());
                bean.setCpu_used(CpuMemMonitor.getCpuUsedPercent());

                if (InteractionManager.getInteractionInfo() != null && InteractionManager.getInteractionInfo().size() > 0) {
                    for (int i = 0; i < InteractionManager.getInteractionInfo().size(); i++) {
                        // Interactions that started before now get stage 3. Later ones are removed
                        // from the list returned by InteractionManager.getInteractionInfo(), not
                        // just left out of this bean.
                        if (InteractionManager.getInteractionInfo().get(i).getStartTimeMilli() < curTime) {
                            InteractionManager.getInteractionInfo().get(i).setStage(3);
                        } else {
                            InteractionManager.getInteractionInfo().remove(i);
                            // 删除后下一个元素移到当前位置
                            i--;
                        }
                    }

                    bean.setInteraction_info(InteractionManager.getInteractionInfo());
                }

                DataManager.insert(bean);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns an empty string rather than null before appCreateStart assigns an ID.
     */
    public static String getStartId() {
        if (startId == null) {
            return "";
        }
        return startId;
    }

    /**
     * 根据应用包名获取启动Activity，获取不到则返回null。
     */
    public static String getMainActivity(Context context) {
        // Asks the PackageManager for MAIN and LAUNCHER activities limited to this package and
        // returns the first one's class name. No match, or any exception, yields null.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(context.getApplicationContext().getPackageName());

            List<ResolveInfo> apps = context.getApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
            if (apps != null && apps.size() > 0) {
                return apps.get(0).activityInfo.name;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Looks for an exact name match among the activities this package declares. Any exception
     * yields false, including the one from looping over a null activities array.
     */
    public static boolean hasMainActivity(Context context, String activityName) {
        try {
            ActivityInfo[] activities = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo activityInfo : activities) {
                if (activityInfo.name.equals(activityName)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True from appAttachStart or activityStartReStart until a cold start report finishes or a hot
     * start is closed.
     */
    public static boolean isAppStartUp() {
        return isAppStartUp;
    }
}

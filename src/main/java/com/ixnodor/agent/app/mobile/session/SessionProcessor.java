/*
 * Tracks one app usage session at a time in a lazily created singleton. A session opens when the
 * instance is built, or when onStart or onCreate arrives with no session open. It ends when every
 * activity recorded in states last reported onStop. Start and end are each written to DataManager
 * as an MSessionBean with the same session id. Finishing resets the state, so the next session is
 * marked STARTUP_RESTART instead of STARTUP_START.
 */
package com.ixnodor.agent.app.mobile.session;

import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MSessionBean;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class SessionProcessor {
    private static Object lock = new Object();
    private static final int FOREGROUND = 1;
    private static final int BACKGROUND = 0;
    private static final int STARTUP_START = 1;
    private static final int STARTUP_RESTART = 0;

    private volatile static SessionProcessor instance;
    /**
     * Public and static; sessionInit sets it and reset clears it, and it gates both opening and
     * finishing a session.
     */
    public static boolean isInit = false;

    private long startedMilli = 0;
    /**
     * STARTUP_START only for the first session of the process; reset switches it to
     * STARTUP_RESTART for every later one.
     */
    private int isStartup = STARTUP_START;
    private int foreground = FOREGROUND;
    private Map<String, MAct> states = new HashMap<>();
    private String session_id = "";

    private SessionProcessor() {
        sessionInit();
    }

    /**
     * Double-checked locking on a volatile field. Because the constructor calls sessionInit, the
     * first getInstance also opens the first session.
     */
    public static SessionProcessor getInstance() {
        if (null == instance) {
            synchronized (SessionProcessor.class) {
                if (null == instance) {
                    instance = new SessionProcessor();
                }
            }
        }
        return instance;
    }

    /**
     * After reset, startedMilli is 0, so between sessions callers get the current time instead of
     * a stale start.
     */
    public long getSessionStartTime() {
        if (startedMilli > 0) {
            return startedMilli;
        } else {
            return IxnodorTimer.getIxnodorTimeMilli();
        }
    }

    public int getSessionStartup() {
        return isStartup;
    }

    public int getForeground() {
        return foreground;
    }

    /**
     * Lazily creates an id if none is set; sessionInit always replaces it with a fresh one.
     */
    public String getSessionId() {
        if (session_id.isEmpty()) {
            session_id = StringUtil.getUniqueID();
        }
        return session_id;
    }

    public void finishSession(boolean isExit) {
        if (!isInit) {
            return;
        }
        ViewManager.resetView();
        MSessionBean sessionBean = new MSessionBean();
        sessionBean.setSession_id(getSessionId());
        sessionBean.setIs_setup(isStartup);
        sessionBean.setStartMilli(0L);
        sessionBean.setEndMilli(IxnodorTimer.getIxnodorTimeMilli());
        // Duration is the end minus the start. If the clock reads at or before the start (for
        // example, start 1000 and end 800), duration becomes 0 and the end is pinned to 1000.
        sessionBean.setDuration(sessionBean.getEndMilli() - startedMilli);
        if (sessionBean.getDuration() <= 0) {
            sessionBean.setDuration(0L);
            sessionBean.setEndMilli(startedMilli);
        }

        // isExit selects DataManager.insertToSqlite; any other finish goes through
        // DataManager.insert.
        if (isExit) {
            DataManager.insertToSqlite(sessionBean);
        } else {
            DataManager.insert(sessionBean);
        }
        reset();
    }

    private void reset() {
        synchronized (states) {
            states.clear();
        }
        // Clearing isInit lets the next onStart or onCreate open a new session. session_id keeps
        // its old value until sessionInit replaces it.
        isInit = false;
        startedMilli = 0;
        isStartup = STARTUP_RESTART;
        foreground = BACKGROUND;
    }

    public void sessionInit() {
        if (!isInit) {
            CLog.i("session init.");
            session_id = StringUtil.getUniqueID();
            startedMilli = IxnodorTimer.getIxnodorTimeMilli();
            isInit = true;
            MSessionBean sessionBean = new MSessionBean();
            sessionBean.setIs_setup(isStartup);
            sessionBean.setSession_id(session_id);
            sessionBean.setStartMilli(startedMilli);
            sessionBean.setEndMilli(0L);
            sessionBean.setDuration(0L);
            DataManager.insert(sessionBean);
        }
    }

    public void addActivityEvent(String className, String methodName) {
        long currTimeMill = System.currentTimeMillis();
        boolean isCount = false;
        if (methodName.equals("onStart")) {
            isCount = true;
            // onStart opens a session only when no activity is tracked and none is open; otherwise
            // it just updates states.
            if ((states.size() == 0) && !isInit) {
                sessionInit();
                AppProcessor.activityStartReStart(methodName);
                foreground = FOREGROUND;
            }
        } else if (methodName.equals("onCreate")) {
            // onCreate may start a session but is not tracked as an activity state
            if (!isInit) {
                sessionInit();
                AppProcessor.activityStartReStart(methodName);
                foreground = FOREGROUND;
            }
        } else if (methodName.equals("onStop")) {
            isCount = true;
        }
        if (isCount) {
            // Only onStart and onStop reach here. Each activity class keeps one entry holding its
            // latest method, so repeated callbacks overwrite it instead of adding entries.
            MAct stateBean = states.get(className);
            if (null == stateBean) {
                synchronized (lock) {
                    stateBean = new MAct();
                    stateBean.methodName = methodName;
                    states.put(className, stateBean);
                }
            } else {
                stateBean.methodName = methodName;
                states.put(className, stateBean);
            }
            checkSessionFinished(methodName);
        }
    }

    /**
     * Finishes only on onStop when every tracked entry ends in onStop. For example, after A
     * onStart, B onStart and A onStop, B blocks finishing; the next B onStop finishes the session.
     */
    public void checkSessionFinished(String methodName) {
        if (methodName.equals("onStop")) {
            boolean isFinished = true;
            if (!states.isEmpty()) {
                for (Map.Entry<String, MAct> entry : states.entrySet()) {
                    if (!entry.getValue().methodName.equals("onStop")) {
                        isFinished = false;
                        break;
                    }
                }
            }
            if (isFinished) {
                finishSession(false);
            }
        }
    }

    public Map<String, MAct> getStates() {
        return states;
    }

    static class MAct {
        String methodName;
        long startTimeMilli;
    }
}

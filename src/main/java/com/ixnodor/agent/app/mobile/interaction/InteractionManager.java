/*
 * Records one timed interaction event per call. insertCommonEvent fills an MInteractionBean with
 * the caller's timing and names, the calling thread, and the current view and event ids from
 * ViewManager, then passes it to DataManager. While AppProcessor reports the app load as not
 * ended, or a hot start, the bean is also kept in a shared in-memory list that getInteractionInfo
 * exposes.
 */
package com.ixnodor.agent.app.mobile.interaction;

import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.app.AppProcessor;
import com.ixnodor.agent.app.mobile.bean.MInteractionBean;
import com.ixnodor.agent.app.mobile.view.ViewManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InteractionManager {
    /**
     * Copy-on-write, so instrumented threads can add while another thread iterates over the list.
     * Each add copies the backing array, which suits a list that only grows during startup.
     */
    private static List<MInteractionBean> interaction_info = new CopyOnWriteArrayList<>();

    public static void insertCommonEvent(long startTimeMilli, long durationTimeMilli, String className, String methodName, String event_type) {
        try {
            MInteractionBean mInteractionBean = new MInteractionBean();
            mInteractionBean.setStartTimeMilli(startTimeMilli);
            mInteractionBean.setDurationTimeMilli(durationTimeMilli);
            mInteractionBean.setClassName(className);
            mInteractionBean.setMethodName(methodName);
            Thread currThread = Thread.currentThread();
            long tid = currThread.getId();
            String threadName = currThread.getName();
            mInteractionBean.setThreadID(tid);
            mInteractionBean.setThreadName(threadName);
            // The flag is true only for the thread whose id is 1.
            mInteractionBean.setThreadType(tid == 1);
            mInteractionBean.setEventType(event_type);
            mInteractionBean.setViewClassName(ViewManager.getCurrViewName());
            mInteractionBean.setView_id(ViewManager.getCurrViewId());
            mInteractionBean.setEvent_id(ViewManager.getCurrEventId());
            DataManager.insert(mInteractionBean);
            if((!AppProcessor.appLoadEnded) || AppProcessor.appHotStart) {
                interaction_info.add(mInteractionBean);
            }
        } catch (Exception e) {
            CLog.e("Exception = ",e);
        } catch (Error e) {
            CLog.e("Error = ",e);
        }
    }

    /**
     * 获取interaction_info集合
     * @return List<MInteractionBean>
     */
    public static List<MInteractionBean> getInteractionInfo(){
        // Returns the live list, not a copy, so callers see later additions; it is safe to read
        // while other threads add.
        return interaction_info;
    }
}

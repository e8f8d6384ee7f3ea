/*
 * Carries the timings, resource figures and interaction list of one app start-up and turns them
 * into a single JSON-style object. The start and end timestamps both default to IxnodorTimer's
 * clock when the bean is constructed, so a bean that is never updated reports almost no span
 * between them. correctTime moves the two together, and getEffectiveTime reports the start. The
 * session ID falls back to the current session when none was set, and the user ID is read from
 * UserInfoSendWorker each time toString runs.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.ArrayList;
import java.util.List;

public class MStartupBean extends BaseBean{

    public final static String jsonPropName = "startup_infos";

    // 开始时间
    private long startMilli = IxnodorTimer.getIxnodorTimeMilli();

    // 结束时间
    private long endMilli = IxnodorTimer.getIxnodorTimeMilli();

    // 持续时间 以微秒为单位
    private long durationMicro = 0L;

    // 事件操作类型
    private int  startType = 2;

    // 事件操作ID
    private String startId = "";

    //启动耗时
    private long execDuration = 0L;

    //初始化耗时
    private long initDuration = 0L;

    //app加载时间，唤醒到页面显示时间
    private long appLoadDuration = 0L;

    //页面加载时间，创建到页面显示时间
    private long viewLoadDuration = 0L;

    //是否发生崩溃
    private int isCrash = 2;

    //null 默认取当前会话
    private String session_id = null;

    //启动内存占用
    private long mem_used = 0;

    //空闲内存
    private long mem_free = 0;

    //CPU占用
    private long cpu_used;

    //用户交互情况
    private List<MInteractionBean> interaction_info = new ArrayList<>();

    public long getStartMilli() {
        return startMilli;
    }

    public void setStartMilli(long startMilli) {
        this.startMilli = startMilli;
    }

    public long getEndMilli() {
        return endMilli;
    }

    public void setEndMilli(long endMilli) {
        this.endMilli = endMilli;
    }

    public long getDurationMicro() {
        return durationMicro;
    }

    public void setDurationMicro(long durationMicro) {
        this.durationMicro = durationMicro;
    }

    public int getStartType() {
        return startType;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public String getStartId() {
        return startId;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public long getExecDuration() {
        return execDuration;
    }

    public void setExecDuration(long execDuration) {
        this.execDuration = execDuration;
    }

    public long getInitDuration() {
        return initDuration;
    }

    public void setInitDuration(long initDuration) {
        this.initDuration = initDuration;
    }

    public long getAppLoadDuration() {
        return appLoadDuration;
    }

    public void setAppLoadDuration(long appLoadDuration) {
        this.appLoadDuration = appLoadDuration;
    }

    public long getViewLoadDuration() {
        return viewLoadDuration;
    }

    public void setViewLoadDuration(long viewLoadDuration) {
        this.viewLoadDuration = viewLoadDuration;
    }

    public int getIsCrash() {
        return isCrash;
    }

    public void setIsCrash(int isCrash) {
        this.isCrash = isCrash;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public long getMem_used() {
        return mem_used;
    }

    public void setMem_used(long mem_used) {
        this.mem_used = mem_used;
    }

    public long getMem_free() {
        return mem_free;
    }

    public void setMem_free(long mem_free) {
        this.mem_free = mem_free;
    }

    public long getCpu_used() {
        return cpu_used;
    }

    public void setCpu_used(long cpu_used) {
        this.cpu_used = cpu_used;
    }

    public List<MInteractionBean> getInteraction_info() {
        return interaction_info;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list, or to the one
     * returned by getInteraction_info, appear in the next toString. Passing null replaces the
     * empty default list.
     */
    public void setInteraction_info(List<MInteractionBean> interaction_info) {
        this.interaction_info = interaction_info;
    }

    /**
     * The start time is the moment this record is filed under, and it is the value correctTime
     * shifts.
     */
    @Override
    public long getEffectiveTime() {
        return  startMilli;
    }

    /**
     * Applies the offset only when isHook is true, and to both endpoints, so end minus start stays
     * the same. Example: start 1000, end 1600 and offset 100 give 900 and 1500, still 600 apart.
     * durationMicro and the other durations are not touched.
     */
    @Override
    public void correctTime(boolean isHook, long issueTimeOffset) {
        if (isHook) {
            this.startMilli -= issueTimeOffset;
            this.endMilli -= issueTimeOffset;
        }
    }

    /**
     * Fields come out in a fixed order that ends with interaction_info, which is written through
     * parseToString rather than the marking variant the other fields use, so new fields belong
     * before it.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(parseToStringAndMark("start_milli", startMilli));
        sb.append(parseToStringAndMark("end_milli", endMilli));

        // An explicit session_id takes precedence; when it is null, the current session is read
        // from the SessionProcessor singleton when this runs.
        if (this.session_id!=null){
            sb.append(parseToStringAndMark("ses_id", session_id));
        }else {
            sb.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }

        sb.append(parseToStringAndMark("durationMicro", durationMicro));
        sb.append(parseToStringAndMark("start_type", startType));
        sb.append(parseToStringAndMark("start_id", startId));
        sb.append(parseToStringAndMark("exec_duration", execDuration));
        sb.append(parseToStringAndMark("init_duration", initDuration));
        sb.append(parseToStringAndMark("app_load_duration", appLoadDuration));
        sb.append(parseToStringAndMark("view_load_duration", viewLoadDuration));
        sb.append(parseToStringAndMark("is_crash", isCrash));

        sb.append(parseToStringAndMark("cpu_used", cpu_used));
        sb.append(parseToStringAndMark("mem_free", mem_free));
        sb.append(parseToStringAndMark("mem_used", mem_used));
        sb.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        sb.append(parseToString("interaction_info", interaction_info));
        sb.append("}");
        return sb.toString();
    }


    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    /**
     * Collection type 0, the same value MUserinfo returns.
     */
    @Override
    public int getCollectType() {
        return 0;
    }

    @Override
    public String getLogMark() {
        return "Startup Data";
    }
}

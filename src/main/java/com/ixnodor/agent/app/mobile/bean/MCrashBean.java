/*
 * Holds one captured crash, Java or NDK as set by crash_type, with its source location, stack
 * text, memory and CPU readings, session, screen and event context, and writes it as a JSON
 * object. toString fills several keys from process-wide state at the moment it runs: the current
 * session when session_id is null, cpu_arch from DeviceUtil, view and event names from
 * ViewManager, and vip_id from UserInfoSendWorker. toResetString writes the stored fields for
 * those keys instead and leaves out s_set, s_st, s_et and crash_app_version. The BaseBean hooks
 * report crash_infos as the property name, collect type 1 and timestamp as the effective time, and
 * time correction shifts collect_time.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.JsonSpread;

import org.json.JSONObject;

public class MCrashBean extends BaseBean {

    /**
     * Returned by getBeanProName and compared in MBasicBean.addList to pick the crash branch, so
     * changing it changes both.
     */
    public static final String jsonPropName = "crash_infos";

    //捕获的类型：1 Java，2 NDK
    private int crash_type = 1;


    //分析线程类型
    private int is_thread_break=1;

    //用户额外信息
    private String userExtraMessage;

    //用户调用方法添加的信息
    private JSONObject extraMessage = new JSONObject();

    //当前会话的错误信息
    private String class_name = "";
    private String method_name = "";
    private String lineNum = "";
    private String crash_name = "";

    //cpu架构
    private String cpu_arch = "";
    //堆栈信息
    private String track_details = "";
    private String native_track = "";

    //附带信息
    private long collect_time = IxnodorTimer.getIxnodorTimeMilli();
    private String screenshot = "";
    private String view_id = "";
    private String event_id = "";
    private String event_target_name = "";

    private String start_id = "";
    /**
     * Stays 0 unless set, and getEffectiveTime returns it.
     */
    private long timestamp = 0;
    //剩余内存
    private long mem_free = 0;
    //CPU占比
    private int cpu_used = 0;
    //session信息
    private int session_setup = 0;
    private long session_start = 0;
    private long session_end = 0;
    /**
     * Starts as an empty string, not null, so the session fallback in toString and toResetString
     * runs only after setSession_id(null).
     */
    private String session_id = "";
    //页面名称
    private String target_name = "";
    //事件名称
    private String event_tag = "";
    //是否是前台发送
    private int is_foreground=1;
    //是否是启动发送的
    private int is_launch=0;

    //Hybrid 发送添加内容
    private String web_url = "";
    /**
     * Written only by toString; MBasicBean.addList reads this key back out of the serialized
     * record.
     */
    private String crash_app_version = "";
    /**
     * Written only by toResetString; toString writes the UserInfoSendWorker id under vip_id.
     */
    private String vip_id = "";

    //包名
    private String package_name = "";


    public String getUserExtraMessage() {
        return userExtraMessage;
    }

    public void setUserExtraMessage(String userExtraMessage) {
        this.userExtraMessage = userExtraMessage;
    }

    /**
     * Returns the held object itself, so changes a caller makes to it appear in later
     * serializations.
     */
    public JSONObject getExtraMessage() {
        return extraMessage;
    }

    public void setExtraMessage(JSONObject extraMessage) {
        this.extraMessage = extraMessage;
    }

    /**
     * Only toResetString writes this field; toString writes ViewManager.getEventViewName() under
     * this key.
     */
    public String getEvent_target_name() {
        return event_target_name;
    }

    public void setEvent_target_name(String event_target_name) {
        this.event_target_name = event_target_name;
    }

    public String getVip_id() {
        return vip_id;
    }

    public void setVip_id(String vip_id) {
        this.vip_id = vip_id;
    }

    public String getCrash_app_version() {
        return crash_app_version;
    }

    public void setCrash_app_version(String crash_app_version) {
        this.crash_app_version = crash_app_version;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getMethod_name() {
        return method_name;
    }

    public void setMethod_name(String method_name) {
        this.method_name = method_name;
    }

    public String getLineNum() {
        return lineNum;
    }

    public void setLineNum(String lineNum) {
        this.lineNum = lineNum;
    }

    public int getCrash_type() {
        return crash_type;
    }

    public void setCrash_type(int crash_type) {
        this.crash_type = crash_type;
    }

    public int getIs_thread_break() {
        return is_thread_break;
    }

    public void setIs_thread_break(int is_thread_break) {
        this.is_thread_break = is_thread_break;
    }

    public long getCollect_time() {
        return collect_time;
    }

    public void setCollect_time(long collect_time) {
        this.collect_time = collect_time;
    }

    public String getCpu_arch() {
        return cpu_arch;
    }

    public void setCpu_arch(String cpu_arch) {
        this.cpu_arch = cpu_arch;
    }

    public String getTrack_details() {
        return track_details;
    }

    public void setTrack_details(String track_details) {
        this.track_details = track_details;
    }

    public String getNative_track() {
        return native_track;
    }

    public void setNative_track(String native_track) {
        this.native_track = native_track;
    }

    public String getCrash_name() {
        return crash_name;
    }

    public void setCrash_name(String crash_name) {
        this.crash_name = crash_name;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getMem_free() {
        return mem_free;
    }

    public void setMem_free(long mem_free) {
        this.mem_free = mem_free;
    }

    public int getCpu_used() {
        return cpu_used;
    }

    public void setCpu_used(int cpu_used) {
        this.cpu_used = cpu_used;
    }

    public int getSession_setup() {
        return session_setup;
    }

    public void setSession_setup(int session_setup) {
        this.session_setup = session_setup;
    }

    public long getSession_start() {
        return session_start;
    }

    public void setSession_start(long session_start) {
        this.session_start = session_start;
    }

    public long getSession_end() {
        return session_end;
    }

    public void setSession_end(long session_end) {
        this.session_end = session_end;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public String getEvent_tag() {
        return event_tag;
    }

    public void setEvent_tag(String event_tag) {
        this.event_tag = event_tag;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getView_id() {
        return view_id;
    }

    public void setView_id(String view_id) {
        this.view_id = view_id;
    }

    public int getIs_foreground() {
        return is_foreground;
    }

    public void setIs_foreground(int is_foreground) {
        this.is_foreground = is_foreground;
    }

    public int getIs_launch() {
        return is_launch;
    }

    public void setIs_launch(int is_launch) {
        this.is_launch = is_launch;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getStart_id() {
        return start_id;
    }

    public void setStart_id(String start_id) {
        this.start_id = start_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    /**
     * Returns timestamp, which is 0 unless it was set.
     */
    @Override
    public long getEffectiveTime() {
        return timestamp;
    }

    /**
     * Example: crash_type 1 gives "Java Crash Data", 2 gives "NDK Crash Data", and any other
     * value, such as 0, gives "Crash Data".
     */
    @Override
    public String getLogMark() {
        String logMark = "Crash Data";
        if (crash_type == 1) {
            logMark = "Java Crash Data";
        } else if (crash_type == 2) {
            logMark = "NDK Crash Data";
        }
        return logMark;
    }

    /**
     * Only when isCurTime is true, collect_time is reduced by differTime: 10000 with differTime
     * 300 becomes 9700. timestamp is never changed.
     */
    @Override
    public void correctTime(boolean isCurTime, long differTime) {
        if (isCurTime) {
            collect_time -= differTime;
        }
    }

    /**
     * Serializes the crash as one flat JSON object; several keys are read from process-wide state
     * here, so calling it at different times can give different output for the same bean.
     */
    @Override
    public String toString(){
        StringBuilder data=new StringBuilder();
        data.append("{");
        data.append(parseToStringAndMark("class_name",class_name));
        data.append(parseToStringAndMark("method_name",method_name));
        data.append(parseToStringAndMark("lineNum",lineNum));


        // Example: after setSession_id(null), ses_id holds SessionProcessor's current session id;
        // an empty string is written as it is.
        if(session_id!=null){
            data.append(parseToStringAndMark("ses_id",session_id));
        } else{
            data.append(parseToStringAndMark("ses_id",SessionProcessor.getInstance().getSessionId()));
        }
        data.append(parseToStringAndMark("s_set",session_setup));
        data.append(parseToStringAndMark("s_st",session_start));
        data.append(parseToStringAndMark("s_et",session_end));

        data.append(parseToStringAndMark("crash_type",crash_type));
        data.append(parseToStringAndMark("crash_app_version",crash_app_version));
        // The key is filled from DeviceUtil at call time; the cpu_arch field is not read.
        data.append(parseToStringAndMark("cpu_arch", DeviceUtil.getCpuArch()));
        data.append(parseToStringAndMark("mem_free",mem_free));
        data.append(parseToStringAndMark("cpu_used",cpu_used));
        // The free-text fields native_track, track_details, crash_name and web_url go through
        // JsonSpread.escape, and null becomes an empty string.
        data.append(parseToStringAndMark("native_track",
                        native_track == null ? "" : JsonSpread.escape(native_track)));
        data.append(parseToStringAndMark("track_details",
                        track_details == null ? "" : JsonSpread.escape(track_details)));
        // target_name and event_tag come from ViewManager at serialization time; the stored fields
        // of the same names are not read here.
        data.append(parseToStringAndMark("target_name",
                ViewManager.getCurrViewName()));
        data.append(parseToStringAndMark("event_tag",
                ViewManager.getCurrEventName()));
        data.append(parseToStringAndMark("crash_name", crash_name == null ? "" : JsonSpread.escape(crash_name)));
        data.append(parseToStringAndMark("screenshot",screenshot));

        data.append(parseToStringAndMark("is_thread_break",is_thread_break));
        data.append(parseToStringAndMark("timestamp",timestamp));
        data.append(parseToStringAndMark("collect_time",collect_time));
        data.append(parseToStringAndMark("event_id",event_id));
        data.append(parseToStringAndMark("view_id",view_id));
        data.append(parseToStringAndMark("event_target_name", ViewManager.getEventViewName()));
        data.append(parseToStringAndMark("is_foreground", is_foreground));
        data.append(parseToStringAndMark("is_launch", is_launch));
        data.append(parseToStringAndMark("web_url",web_url == null ? "": JsonSpread.escape(web_url)));
        data.append(parseToStringAndMark("start_id",start_id));
        // vip_id comes from UserInfoSendWorker; the stored vip_id field is used only by
        // toResetString.
        data.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        data.append(parseToStringAndMark("extra_byte_data", userExtraMessage));
        data.append(parseToStringAndMark("extra_message", extraMessage));
        // package_name is the last key, so it uses parseToString before the closing brace.
        data.append(parseToString("package_name", package_name));

        data.append("}");
        return data.toString();
    }

    /**
     * 用于根据规范重新组装
     */
    public String toResetString(){
        // Rebuilds the crash from its stored fields: target_name, event_tag, event_target_name and
        // vip_id come from the bean, not from ViewManager or UserInfoSendWorker, and s_set, s_st,
        // s_et and crash_app_version are not written. cpu_arch and the null-session fallback still
        // read process-wide state.
        StringBuilder data=new StringBuilder();
        data.append("{");
        data.append(parseToStringAndMark("class_name",class_name));
        data.append(parseToStringAndMark("method_name",method_name));
        data.append(parseToStringAndMark("lineNum",lineNum));

        if(session_id!=null){
            data.append(parseToStringAndMark("ses_id",session_id));
        } else{
            data.append(parseToStringAndMark("ses_id",SessionProcessor.getInstance().getSessionId()));
        }

        data.append(parseToStringAndMark("crash_type",crash_type));
        data.append(parseToStringAndMark("cpu_arch", DeviceUtil.getCpuArch()));
        data.append(parseToStringAndMark("mem_free",mem_free));
        data.append(parseToStringAndMark("cpu_used",cpu_used));
        data.append(parseToStringAndMark("native_track",
                native_track == null ? "" : JsonSpread.escape(native_track)));
        data.append(parseToStringAndMark("track_details",
                track_details == null ? "" : JsonSpread.escape(track_details)));
        // Uses the stored target_name and event_tag, so a rebuilt crash keeps the screen and event
        // context it was given instead of the current one.
        data.append(parseToStringAndMark("target_name",
                target_name));
        data.append(parseToStringAndMark("event_tag",
                event_tag));
        data.append(parseToStringAndMark("crash_name",
                crash_name == null ? "" : JsonSpread.escape(crash_name)));
        data.append(parseToStringAndMark("screenshot",screenshot));

        data.append(parseToStringAndMark("is_thread_break",is_thread_break));
        data.append(parseToStringAndMark("timestamp",timestamp));
        data.append(parseToStringAndMark("collect_time",collect_time));
        data.append(parseToStringAndMark("event_id",event_id));
        data.append(parseToStringAndMark("view_id",view_id));
        data.append(parseToStringAndMark("event_target_name", event_target_name));
        data.append(parseToStringAndMark("is_foreground", is_foreground));
        data.append(parseToStringAndMark("is_launch", is_launch));
        data.append(parseToStringAndMark("web_url",web_url == null ? "": JsonSpread.escape(web_url)));
        data.append(parseToStringAndMark("start_id",start_id));
        // Uses the stored vip_id, which starts as an empty string.
        data.append(parseToStringAndMark("vip_id", vip_id));
        data.append(parseToStringAndMark("extra_byte_data", userExtraMessage));
        data.append(parseToStringAndMark("extra_message", extraMessage));
        data.append(parseToString("package_name", package_name));

        data.append("}");
        return data.toString();
    }

    /**
     * Returns crash_infos, the same key MBasicBean uses for the crash list.
     */
    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    /**
     * Returns 1, while MBasicBean returns 0.
     */
    @Override
    public int getCollectType() {
        return 1;
    }

}

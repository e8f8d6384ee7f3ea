/*
 * Holds one ANR report and renders it as a JSON object for the anr_infos property. Strings default
 * to empty, numbers to zero and isAnr to 1. The submit time is taken from IxnodorTimer when the
 * bean is built and may later be shifted by correctTime. toString writes the fields in a fixed
 * order, escapes the free-text fields through JsonSpread, and uses the current session ID when
 * none was set. It also reads the user info ID at the moment of serialization, so two renderings
 * can differ.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.JsonSpread;

public class MAnrBean extends BaseBean {

    public static final String jsonPropName = "anr_infos";

    private String anrID = "";
    /**
     * Captured at construction, so a bean built early and filled in later keeps its creation time
     * unless setSubmitTimeMilli replaces it.
     */
    private long submitTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
    /**
     * Written as ia and stays 1 unless setIsAnr changes it.
     */
    private int isAnr = 1;
    private String anrType = "";
    private String shortDesc = "";
    private String anrLogcat = "";
    private String allThread = "";
    private String anrThread = "";
    private String anrTrace = "";
    private long mem_free = 0;
    private int cpu_used = 0;
    private String sn = "";
    private String rom = "";

    /**
     * Starts as null rather than empty, so toString can tell an unset session apart and substitute
     * the current one. An explicitly set empty string is written as is.
     */
    private String session_id = null;

    private String web_url = "";
    private String event_id = "";
    private String view_id = "";
    private String target_name = "";

    public MAnrBean() {

    }

    public String getAnrID() {
        return anrID;
    }

    public void setAnrID(String anrID) {
        this.anrID = anrID;
    }

    public long getSubmitTimeMilli() {
        return submitTimeMilli;
    }

    public void setSubmitTimeMilli(long submitTimeMilli) {
        this.submitTimeMilli = submitTimeMilli;
    }

    public int getIsAnr() {
        return isAnr;
    }

    public void setIsAnr(int isAnr) {
        this.isAnr = isAnr;
    }

    public String getAnrType() {
        return anrType;
    }

    public void setAnrType(String anrType) {
        this.anrType = anrType;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getAnrLogcat() {
        return anrLogcat;
    }

    public void setAnrLogcat(String anrLogcat) {
        this.anrLogcat = anrLogcat;
    }

    public String getAllThread() {
        return allThread;
    }

    public void setAllThread(String allThread) {
        this.allThread = allThread;
    }

    public String getAnrThread() {
        return anrThread;
    }

    public void setAnrThread(String anrThread) {
        this.anrThread = anrThread;
    }

    public String getAnrTrace() {
        return anrTrace;
    }

    public void setAnrTrace(String anrTrace) {
        this.anrTrace = anrTrace;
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

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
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

    public String getTarget_name() {
        return target_name;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    @Override
    public long getEffectiveTime() {
        // The value returned is the submit time after any shift applied by correctTime.
        return submitTimeMilli;
    }

    @Override
    public void correctTime(boolean isAbnormal, long realDeviationTime) {
        //存储的时间为实际时间没有偏差，这种的时间不用矫正。只有本身存在偏差时间才进行时间校正
        if (isAbnormal) {
            // Example: a submit time of 5000 with a deviation of 200 becomes 4800. When isAbnormal
            // is false the stored time is left unchanged.
            submitTimeMilli -= realDeviationTime;
        }
    }

    @Override
    public String toString() {
        // Every entry except the last uses parseToStringAndMark, which appends a comma. web_url
        // closes with plain parseToString so the object has no trailing comma, which means a field
        // added after it needs web_url switched to the comma variant.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append(parseToStringAndMark("anr_id", anrID));
        builder.append(parseToStringAndMark("st", submitTimeMilli));
        builder.append(parseToStringAndMark("ia", isAnr));
        // A session set on the bean takes precedence; otherwise the SessionProcessor session
        // current at serialization time is used.
        if (null != session_id) {
            builder.append(parseToStringAndMark(SESSION_ID, session_id));
        } else {
            builder.append(parseToStringAndMark(SESSION_ID, SessionProcessor.getInstance().getSessionId()));
        }
        builder.append(parseToStringAndMark("sn", sn));
        builder.append(parseToStringAndMark("rom", rom));
        builder.append(parseToStringAndMark("mem_free", mem_free));
        builder.append(parseToStringAndMark("cpu_used", cpu_used));
        // Only these free-text fields and web_url go through JsonSpread.escape, with null turned
        // into an empty string. anr_id, sn, rom and the event fields are written as given, because
        // parseToString does no escaping.
        builder.append(parseToStringAndMark("at", anrType == null ? "" : JsonSpread.escape(anrType)));
        builder.append(parseToStringAndMark("sd_raw", shortDesc == null ? "" : JsonSpread.escape(shortDesc)));
        builder.append(parseToStringAndMark("alc", anrLogcat == null ? "" : JsonSpread.escape(anrLogcat)));
        builder.append(parseToStringAndMark("alt", allThread == null ? "" : JsonSpread.escape(allThread)));
        builder.append(parseToStringAndMark("ath", anrThread == null ? "" : JsonSpread.escape(anrThread)));
        builder.append(parseToStringAndMark("atr", anrTrace == null ? "" : JsonSpread.escape(anrTrace)));
        builder.append(parseToStringAndMark("event_id", event_id));
        builder.append(parseToStringAndMark("view_id", view_id));
        builder.append(parseToStringAndMark("target_name", target_name));
        // Read from UserInfoSendWorker on every toString call rather than stored on the bean.
        builder.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        builder.append(parseToString("web_url", web_url == null ? "" : JsonSpread.escape(web_url)));
        builder.append("}");
        return builder.toString();
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    @Override
    public String getLogMark() {
        return "ANR Data";
    }

    @Override
    public int getCollectType() {
        // 2 puts ANR data in BaseBean's aggregated, structural category rather than the
        // single-trend one.
        return 2;
    }
}

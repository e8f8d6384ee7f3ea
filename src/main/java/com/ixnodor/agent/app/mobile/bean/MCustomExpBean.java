/*
 * Holds one crash record and turns it into a JSON object string that is sent under the
 * "nest_exp_cus" property. Callers fill the fields through the setters, may shift its clocks with
 * correctTime, and then call toString. That output mixes the stored fields with values read at
 * that moment from the live session, ViewManager and UserInfoSendWorker, so it reflects app state
 * when toString runs rather than when the crash was captured.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.JsonSpread;

public class MCustomExpBean extends BaseBean {
	/**
	 * Returned by getBeanProName as the key this bean's data goes under.
	 */
	public static final String jsonPropName = "nest_exp_cus";

	private String class_name = "";
	private String method_name = "";
	/**
	 * Taken once when the bean is constructed, so it marks when the record object was made, not
	 * the crash time kept in timestamp.
	 */
	private long collect_time = IxnodorTimer.getIxnodorTimeMilli();//上报时间
	private String cpu_arch = "";
	private String track_details = "";//堆栈详细信息
	private String exception_name = "";//App发生Crash时的描述（如：ArrayIndexOutOfBoundsException）
	private String lineNum = "";//App发生Crash时的报错的堆栈信息
	/**
	 * Stays 0 unless setTimestamp is called, and getEffectiveTime reports this value, so an unset
	 * bean reports time 0.
	 */
	private long timestamp = 0;//crash发生时的时间
	private long mem_free = 0;//java app余留内存
	private int cpu_used = 0;//CPU使用占比
	private String session_id = "";
	private String package_name = "";

	/**
	 * 获得class_name
	 *
	 * @return
	 */
	public String getClass_name() {
		return class_name;
	}

	/**
	 * 设置class_name
	 *
	 * @param class_name
	 */
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	/**
	 * 获得method_name
	 *
	 * @return
	 */
	public String getMethod_name() {
		return method_name;
	}

	/**
	 * 设置method_name
	 *
	 * @param method_name
	 */
	public void setMethod_name(String method_name) {
		this.method_name = method_name;
	}

	/**
	 * 获得collect_time
	 *
	 * @return
	 */
	public long getCollect_time() {
		return collect_time;
	}

	/**
	 * 设置collect_time
	 *
	 * @param collect_time
	 */
	public void setCollect_time(long collect_time) {
		this.collect_time = collect_time;
	}

	/**
	 * 获得cpu_arch
	 *
	 * @return
	 */
	public String getCpu_arch() {
		return cpu_arch;
	}

	/**
	 * 设置cpu_arch
	 *
	 * @param cpu_arch
	 */
	public void setCpu_arch(String cpu_arch) {
		this.cpu_arch = cpu_arch;
	}

	/**
	 * 获得track_details
	 *
	 * @return
	 */
	public String getTrack_details() {
		return track_details;
	}

	/**
	 * 设置track_details
	 *
	 * @param track_details
	 */
	public void setTrack_details(String track_details) {
		this.track_details = track_details;
	}

	/**
	 * 获得mem_free
	 *
	 * @return
	 */
	public long getMem_free() {
		return mem_free;
	}

	/**
	 * 设置mem_free
	 *
	 * @param mem_free
	 */
	public void setMem_free(long mem_free) {
		this.mem_free = mem_free;
	}

	/**
	 * 获得cpu_used
	 *
	 * @return
	 */
	public int getCpu_used() {
		return cpu_used;
	}

	/**
	 * 设置cpu_used
	 *
	 * @param cpu_used
	 */
	public void setCpu_used(int cpu_used) {
		this.cpu_used = cpu_used;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 获得exception_name
	 *
	 * @return
	 */
	public String getException_name() {
		return exception_name;
	}

	/**
	 * 设置exception_name
	 *
	 * @param exception_name
	 */
	public void setException_name(String exception_name) {
		this.exception_name = exception_name;
	}

	/**
	 * 获得lineNum
	 *
	 * @return
	 */
	public String getLineNum() {
		return lineNum;
	}

	/**
	 * 设置lineNum
	 *
	 * @param lineNum
	 */
	public void setLineNum(String lineNum) {
		this.lineNum = lineNum;
	}

	@Override
	public long getEffectiveTime() {
		return timestamp;
	}

	@Override
	public void correctTime(boolean isDelta, long delTime) {
		// Both clocks move by the same amount, and only when isDelta is true; for example
		// collect_time 10000 and timestamp 9500 with delTime 300 become 9700 and 9200. With
		// isDelta false nothing changes.
		if (isDelta) {
			collect_time = collect_time - delTime;
			this.timestamp = this.timestamp - delTime;
		}
	}

	@Override
	public String toString() {
		// Keys are written in the order appended below, and only the closing package_name entry
		// goes through parseToString instead of parseToStringAndMark, so new keys belong before
		// it.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(parseToStringAndMark("class_name", class_name));
		sb.append(parseToStringAndMark("method_name", method_name));
		sb.append(parseToStringAndMark("lineNum", lineNum));
		// With no session id set (it starts as ""), the live session id is used.
		if (session_id != null && !session_id.equals("")) {
			sb.append(parseToStringAndMark("ses_id", session_id));
		} else {
			sb.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
		}
		sb.append(parseToStringAndMark("cpu_arch", cpu_arch));
		sb.append(parseToStringAndMark("mem_free", mem_free));
		sb.append(parseToStringAndMark("cpu_used", cpu_used));
		// Only exception_name and track_details pass through JsonSpread.escape, with null turned
		// into an empty string; the other string fields are written as stored.
		sb.append(parseToStringAndMark("exception_name", exception_name == null ? "" : JsonSpread.escape(exception_name)));
		sb.append(parseToStringAndMark("track_details", track_details != null ? JsonSpread.escape(track_details) : ""));
		// Read from ViewManager at serialization time rather than stored on the bean, so a bean
		// serialized later carries the view and event names current at that point.
		sb.append(parseToStringAndMark("target_name", ViewManager.getCurrViewName()));
		sb.append(parseToStringAndMark("event_tag", ViewManager.getCurrEventName()));
		sb.append(parseToStringAndMark("timestamp", timestamp));
		sb.append(parseToStringAndMark("collect_time", collect_time));
		// Also read live, from UserInfoSendWorker, when the string is built.
		sb.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
		sb.append(parseToString("package_name", package_name));
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String getBeanProName() {
		return jsonPropName;
	}

	@Override
	public int getCollectType() {
		// Fixed code 0 for this record, the same value MH5ResourceTimingBean returns;
		// MInteractionBean instead picks its code from eventType.
		return 0;
	}

	@Override
	public String getLogMark() {
		return "Crash Data";
	}

}

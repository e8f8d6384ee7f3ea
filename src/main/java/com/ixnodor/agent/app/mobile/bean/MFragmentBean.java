/*
 * Captures one tracking record and turns it into a JSON object string under
 * "nest_fragment_tracking", with collect type 6. Setters fill the fields and correctTime may shift
 * the timestamp. toString then adds the live session id when none was set, the current view and
 * event names from ViewManager, and the user id from UserInfoSendWorker.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

public class MFragmentBean extends BaseBean {
	public final static String jsonPropName = "nest_fragment_tracking";

	private String page_name = "";
	private String class_name = "";
	private String method_name = "";
	/**
	 * Taken from IxnodorTimer when the bean is constructed, and written last in the output as the
	 * closing timestamp entry.
	 */
	private long timestamp = IxnodorTimer.getIxnodorTimeMilli();
	private String view_class = "";
	private String extra_info = "";
	private String view_event = "";
	/**
	 * Written as is under "duration"; correctTime does not touch it, so a delta correction moves
	 * the timestamp but keeps the span.
	 */
	private long duration = 0;
	private String previous_class = "";
	/**
	 * Has no initializer, so it is null until setSession_id is called, and that null is what makes
	 * toString fall back to SessionProcessor.
	 */
	private String session_id;

	/**
	 * 获得page_name
	 *
	 * @return
	 */
	public String getPage_name() {
		return page_name;
	}

	/**
	 * 设置page_name
	 *
	 * @param page_name
	 */
	public void setPage_name(String page_name) {
		this.page_name = page_name;
	}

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
	 * 获得timestamp
	 *
	 * @return
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * 设置timestamp
	 *
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * 获得view_class
	 *
	 * @return
	 */
	public String getView_class() {
		return view_class;
	}

	/**
	 * 设置view_class
	 *
	 * @param view_class
	 */
	public void setView_class(String view_class) {
		this.view_class = view_class;
	}

	/**
	 * 获得extra_info
	 *
	 * @return
	 */
	public String getExtra_info() {
		return extra_info;
	}

	/**
	 * 设置extra_info
	 *
	 * @param extra_info
	 */
	public void setExtra_info(String extra_info) {
		this.extra_info = extra_info;
	}

	/**
	 * 获得view_event
	 *
	 * @return
	 */
	public String getView_event() {
		return view_event;
	}

	/**
	 * 设置view_event
	 *
	 * @param view_event
	 */
	public void setView_event(String view_event) {
		this.view_event = view_event;
	}

	/**
	 * 获得duration
	 *
	 * @return
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * 设置duration
	 *
	 * @param duration
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * 获得previous_class
	 *
	 * @return
	 */
	public String getPrevious_class() {
		return previous_class;
	}

	/**
	 * 设置previous_class
	 *
	 * @param previous_class
	 */
	public void setPrevious_class(String previous_class) {
		this.previous_class = previous_class;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	@Override
	public long getEffectiveTime() {
		return timestamp;
	}

	@Override
	public void correctTime(boolean isDelta, long delTime) {
		if (isDelta) {
			// Applied only when isDelta is true; for example timestamp 50000 with delTime 2000
			// becomes 48000.
			this.timestamp = timestamp - delTime;
		}
	}

	@Override
	public String toString() {
		// Keys follow the append order below, and previous_class is written under the key
		// "pre_cn". The closing timestamp entry uses parseToString instead of
		// parseToStringAndMark, so new keys belong before it.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(parseToStringAndMark("page_name", page_name));
		sb.append(parseToStringAndMark("view_class", view_class));
		if (session_id != null) {
			sb.append(parseToStringAndMark("ses_id", session_id));
		} else {
			// Reads the session active when toString runs, not necessarily the one active when the
			// record was built.
			sb.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
		}
		sb.append(parseToStringAndMark("extra_info", extra_info));
		sb.append(parseToStringAndMark("view_event", view_event));
		sb.append(parseToStringAndMark("pre_cn", previous_class));
		// Also read live: these two come from ViewManager at serialization time rather than from
		// fields on the bean.
		sb.append(parseToStringAndMark("target_name", ViewManager.getCurrViewName()));
		sb.append(parseToStringAndMark("event_tag", ViewManager.getCurrEventName()));
		sb.append(parseToStringAndMark("duration", duration));
		sb.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
		sb.append(parseToString("timestamp", timestamp));
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String getBeanProName() {
		return jsonPropName;
	}

	@Override
	public int getCollectType() {
		return 6;
	}

	@Override
	public String getLogMark() {
		return "Fragment Data";
	}
}

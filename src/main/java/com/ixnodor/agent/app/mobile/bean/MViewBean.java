package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * Page view record serialized under "view_infos"; view_type 0 is a page in the app, 2 the app
 * leaving the foreground.
 */
public class MViewBean extends BaseBean {
	public static final String jsonPropName = "view_infos";

	private String class_name = "";
	private String method_name = "";
	private String view_class = "";
	private String view_event = "";
	private String page_name = "";
	private String previous_class = "";
	private String target_name = "";
	private String event_tag = "";
	private String view_id = "";
	private String pre_view_id = "";
	private String event_id = "";
	private int view_type = 0;
	private int is_anr = 0;
	private long timestamp = IxnodorTimer.getIxnodorTimeMilli();
	private long start_time = 0;
	private long end_time = 0;
	private long duration = 0;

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

	public String getView_class() {
		return view_class;
	}

	public void setView_class(String view_class) {
		this.view_class = view_class;
	}

	public String getView_event() {
		return view_event;
	}

	public void setView_event(String view_event) {
		this.view_event = view_event;
	}

	public String getPage_name() {
		return page_name;
	}

	public void setPage_name(String page_name) {
		this.page_name = page_name;
	}

	public String getPrevious_class() {
		return previous_class;
	}

	public void setPrevious_class(String previous_class) {
		this.previous_class = previous_class;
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

	public String getView_id() {
		return view_id;
	}

	public void setView_id(String view_id) {
		this.view_id = view_id;
	}

	public void setPre_view_id(String pre_view_id) {
		this.pre_view_id = pre_view_id;
	}

	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public void setView_type(int view_type) {
		this.view_type = view_type;
	}

	public void setIs_anr(int is_anr) {
		this.is_anr = is_anr;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public long getEffectiveTime() {
		return timestamp;
	}

	/**
	 * Every time of the record moves by the deviation; unset times (0) stay 0.
	 */
	@Override
	public void correctTime(boolean isDelta, long delTime) {
		if (isDelta) {
			timestamp -= delTime;
			if (start_time != 0) start_time -= delTime;
			if (end_time != 0) end_time -= delTime;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(parseToStringAndMark("class_name", class_name));
		sb.append(parseToStringAndMark("method_name", method_name));
		sb.append(parseToStringAndMark("view_class", view_class));
		sb.append(parseToStringAndMark("view_event", view_event));
		sb.append(parseToStringAndMark("page_name", page_name));
		sb.append(parseToStringAndMark("previous_class", previous_class));
		sb.append(parseToStringAndMark("target_name", target_name));
		sb.append(parseToStringAndMark("event_tag", event_tag));
		sb.append(parseToStringAndMark("view_id", view_id));
		sb.append(parseToStringAndMark("pre_view_id", pre_view_id));
		sb.append(parseToStringAndMark("event_id", event_id));
		sb.append(parseToStringAndMark("view_type", view_type));
		sb.append(parseToStringAndMark("is_anr", is_anr));
		sb.append(parseToStringAndMark("timestamp", timestamp));
		sb.append(parseToStringAndMark("start_time", start_time));
		sb.append(parseToStringAndMark("end_time", end_time));
		sb.append(parseToStringAndMark("duration", duration));
		sb.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
		// The last key has no trailing separator.
		sb.append(parseToString(SESSION_ID, SessionProcessor.getInstance().getSessionId()));
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String getBeanProName() {
		return jsonPropName;
	}

	@Override
	public int getCollectType() {
		return 5;
	}

	@Override
	public String getLogMark() {
		return "View Data";
	}
}

/*
 * Records one timed interaction and turns it into a JSON object string under "interactive_infos".
 * The eventType string selects both the log mark and the collect type, so this one class reports
 * as five kinds of data: thread, JSON, bitmap, database or general interaction. correctTime shifts
 * only the start time. toString adds the user id from UserInfoSendWorker at the time of the call
 * and writes no session id.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.data.UserInfoSendWorker;

public class MInteractionBean extends BaseBean {
	public static final String jsonPropName = "interactive_infos";
	/**
	 * Start time and duration both begin at -1, as does stage, and each is written as -1 if never
	 * set; getEffectiveTime returns the start time as is.
	 */
	private long startTimeMilli = -1;
	private long durationTimeMilli = -1;
	private boolean threadType = false;
	private long threadID = 0;
	private String threadName = "";
	private String className = "";
	private String methodName = "";
	private String viewClassName = "";
	private String eventType = "";
	private String view_id = "";
	private String event_id = "";
	private int startUpThread = 0;
	private int stage = -1;

	public int getStartUpThread() {
		return startUpThread;
	}

	public void setStartUpThread(int startUpThread) {
		this.startUpThread = startUpThread;
	}

	public long getStartTimeMilli() {
		return startTimeMilli;
	}

	public void setStartTimeMilli(long startTimeMilli) {
		this.startTimeMilli = startTimeMilli;
	}

	public long getDurationTimeMilli() {
		return durationTimeMilli;
	}

	public void setDurationTimeMilli(long durationTimeMilli) {
		this.durationTimeMilli = durationTimeMilli;
	}

	public boolean isThreadType() {
		return threadType;
	}

	public void setThreadType(boolean threadType) {
		this.threadType = threadType;
	}

	public long getThreadID() {
		return threadID;
	}

	public void setThreadID(long threadID) {
		this.threadID = threadID;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getViewClassName() {
		return viewClassName;
	}

	public void setViewClassName(String viewClassName) {
		this.viewClassName = viewClassName;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getView_id() {
		return view_id;
	}

	public void setView_id(String view_id) {
		this.view_id = view_id;
	}

	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	@Override
	public long getEffectiveTime() {
		return startTimeMilli;
	}

	@Override
	public String getLogMark() {
		// eventType must not be null, because equals is called on it directly and the setter
		// accepts null.
		if (eventType.equals("thread")) {
			return "Thread Data";
		}
		if (eventType.equals("json")) {
			return "JSON Data";
		}
		if (eventType.equals("image")) {
			return "Bitmap Data";
		}
		if (eventType.equals("db")) {
			return "Sqlite Data";
		}
		return "Interaction Data";
	}

	@Override
	public int getCollectType() {
		// This mirrors getLogMark: "thread" gives 16, "json" 17, "image" 18 and "db" 19, and any
		// other value, including the default "", gives 15. Matching is exact and case-sensitive,
		// so "DB" falls through to 15.
		if (eventType.equals("thread")) {
			return 16;
		}
		if (eventType.equals("json")) {
			return 17;
		}
		if (eventType.equals("image")) {
			return 18;
		}
		if (eventType.equals("db")) {
			return 19;
		}
		return 15;
	}

	@Override
	public void correctTime(boolean isDelta, long delTime) {
		// Only startTimeMilli moves, because durationTimeMilli is a span. For example, start 5000
		// with duration 120 and delTime 200 gives start 4800 and duration 120.
		if (isDelta) {
			this.startTimeMilli = startTimeMilli - delTime;
		}
	}

	@Override
	public String toString() {
		// Short keys in output order: st start, du duration, ism threadType, tid threadID, tn
		// threadName, tcn className, mn methodName, vcn viewClassName, startUpThread, tp
		// eventType, event_id, vip_id and view_id. Last comes stage, written via parseToString.
		return "{"
				+ parseToStringAndMark("st", startTimeMilli)
				+ parseToStringAndMark("du", durationTimeMilli)
				+ parseToStringAndMark("ism", threadType)
				+ parseToStringAndMark("tid", threadID)
				+ parseToStringAndMark("tn", threadName)
				+ parseToStringAndMark("tcn", className)
				+ parseToStringAndMark("mn", methodName)
				+ parseToStringAndMark("vcn", viewClassName)
				+ parseToStringAndMark("startUpThread", startUpThread)
				+ parseToStringAndMark("tp", eventType)
				+ parseToStringAndMark("event_id", event_id)
				+ parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID())
				+ parseToStringAndMark("view_id", view_id)
				+ parseToString("stage", stage)
				+ "}";
	}

	@Override
	public String getBeanProName() {
		return jsonPropName;
	}
}

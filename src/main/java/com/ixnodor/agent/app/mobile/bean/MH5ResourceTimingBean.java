/*
 * Carries one set of resource timing values, such as connect, domain lookup, redirect, request and
 * response start and end times, and turns them into a JSON object string with short keys. Setters
 * fill the values, and toString writes them in a fixed order. toString reads outside state only
 * for the session id, taken from SessionProcessor when none was set. correctTime leaves every
 * value unchanged, so the timings keep whatever time base they were set with.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.mobile.session.SessionProcessor;

public class MH5ResourceTimingBean extends BaseBean {

	/**
	 * Each timing field starts at 0, and that is what toString writes for any value never set.
	 */
	private long connectStart = 0;
	private long connectEnd = 0;
	private long domainLookupStart = 0;
	private long domainLookupEnd = 0;
	private long duration = 0;
	private String entryType = "";
	private long fetchStart = 0;
	private String initiatorType = "";
	private String name = "";
	private long redirectStart = 0;
	private long redirectEnd = 0;
	private long requestStart = 0;
	private long responseStart = 0;
	private long responseEnd = 0;
	private long secureConnectionStart = 0;
	private long startTime = 0;
	/**
	 * Null by default, so toString uses the live session id until setSession_id supplies one.
	 */
	private String session_id = null;

	public long getConnectStart() {
		return connectStart;
	}

	public void setConnectStart(long connectStart) {
		this.connectStart = connectStart;
	}

	public long getConnectEnd() {
		return connectEnd;
	}

	public void setConnectEnd(long connectEnd) {
		this.connectEnd = connectEnd;
	}

	public long getDomainLookupStart() {
		return domainLookupStart;
	}

	public void setDomainLookupStart(long domainLookupStart) {
		this.domainLookupStart = domainLookupStart;
	}

	public long getDomainLookupEnd() {
		return domainLookupEnd;
	}

	public void setDomainLookupEnd(long domainLookupEnd) {
		this.domainLookupEnd = domainLookupEnd;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getEntryType() {
		return entryType;
	}

	public void setEntryType(String entryType) {
		this.entryType = entryType;
	}

	public long getFetchStart() {
		return fetchStart;
	}

	public void setFetchStart(long fetchStart) {
		this.fetchStart = fetchStart;
	}

	public String getInitiatorType() {
		return initiatorType;
	}

	public void setInitiatorType(String initiatorType) {
		this.initiatorType = initiatorType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getRedirectStart() {
		return redirectStart;
	}

	public void setRedirectStart(long redirectStart) {
		this.redirectStart = redirectStart;
	}

	public long getRedirectEnd() {
		return redirectEnd;
	}

	public void setRedirectEnd(long redirectEnd) {
		this.redirectEnd = redirectEnd;
	}

	public long getRequestStart() {
		return requestStart;
	}

	public void setRequestStart(long requestStart) {
		this.requestStart = requestStart;
	}

	public long getResponseStart() {
		return responseStart;
	}

	public void setResponseStart(long responseStart) {
		this.responseStart = responseStart;
	}

	public long getResponseEnd() {
		return responseEnd;
	}

	public void setResponseEnd(long responseEnd) {
		this.responseEnd = responseEnd;
	}

	public long getSecureConnectionStart() {
		return secureConnectionStart;
	}

	public void setSecureConnectionStart(long secureConnectionStart) {
		this.secureConnectionStart = secureConnectionStart;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	@Override
	public String getBeanProName() {
		return null;
	}

	@Override
	public String getLogMark() {
		return null;
	}

	@Override
	public int getCollectType() {
		return 0;
	}

	@Override
	public long getEffectiveTime() {
		// Fixed 0; none of the timing fields feed the effective time.
		return 0;
	}

	/**
	 * The body is empty, so a delta correction never shifts these timing values.
	 */
	@Override
	public void correctTime(boolean isDelta, long delTime) {

	}

	@Override
	public String toString() {
		// Key map in output order: cs connectStart, ce connectEnd, ses_id, dls and dle
		// domainLookupStart and End, dur duration, et entryType, fs fetchStart, it initiatorType,
		// name, rs and re redirectStart and End, reqs requestStart, ress and rese responseStart
		// and End, scs secureConnectionStart. The last one, st startTime, is written via
		// parseToString.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(parseToStringAndMark("cs",connectStart));
		sb.append(parseToStringAndMark("ce",connectEnd));
		if (session_id != null) {
			sb.append(parseToStringAndMark("ses_id", session_id));
		} else {
			sb.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
		}
		sb.append(parseToStringAndMark("dls",domainLookupStart));
		sb.append(parseToStringAndMark("dle",domainLookupEnd));
		sb.append(parseToStringAndMark("dur",duration));
		// entryType, initiatorType and name are written without escaping, exactly as stored.
		sb.append(parseToStringAndMark("et",entryType));
		sb.append(parseToStringAndMark("fs",fetchStart));
		sb.append(parseToStringAndMark("it",initiatorType));
		sb.append(parseToStringAndMark("name",name));
		sb.append(parseToStringAndMark("rs",redirectStart));
		sb.append(parseToStringAndMark("re",redirectEnd));
		sb.append(parseToStringAndMark("reqs",requestStart));
		sb.append(parseToStringAndMark("ress",responseStart));
		sb.append(parseToStringAndMark("rese",responseEnd));
		sb.append(parseToStringAndMark("scs",secureConnectionStart));
		sb.append(parseToString("st",startTime));
		sb.append("}");
		return sb.toString();
	}
}

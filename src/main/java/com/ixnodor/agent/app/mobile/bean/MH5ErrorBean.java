package com.ixnodor.agent.app.mobile.bean;

/**
 * One script error of a page, as the WebView probe reports it; it travels inside its page's
 * MWebViewResourceBean, so getBeanProName and getLogMark return null.
 */
public class MH5ErrorBean extends BaseBean {

	private String request_id = "";
	private long time = 0;
	private String url = "";
	private String msg = "";
	private long line = 0;
	private long column = 0;
	private String type = "";
	private String stack = "";

	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setLine(long line) {
		this.line = line;
	}

	public void setColumn(long column) {
		this.column = column;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	@Override
	public long getEffectiveTime() {
		return time;
	}

	/**
	 * The record's times move by the deviation; unset times (0) stay 0.
	 */
	@Override
	public void correctTime(boolean isDelta, long delTime) {
		if (isDelta) {
			if (time != 0) time -= delTime;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(parseToStringAndMark("request_id", request_id));
		sb.append(parseToStringAndMark("time", time));
		sb.append(parseToStringAndMark("url", url));
		sb.append(parseToStringAndMark("msg", msg));
		sb.append(parseToStringAndMark("line", line));
		sb.append(parseToStringAndMark("column", column));
		sb.append(parseToStringAndMark("type", type));
		sb.append(parseToString("stack", stack));
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String getBeanProName() {
		return null;
	}

	@Override
	public int getCollectType() {
		return 3;
	}

	@Override
	public String getLogMark() {
		return null;
	}
}

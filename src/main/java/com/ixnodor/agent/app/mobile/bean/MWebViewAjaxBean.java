package com.ixnodor.agent.app.mobile.bean;

/**
 * One XMLHttpRequest of a page, as the WebView probe reports it; serialized under "ajax_infos".
 */
public class MWebViewAjaxBean extends BaseBean {
	public static final String jsonPropName = "ajax_infos";

	private String trace_id = "";
	private String request_id = "";
	private String page_id = "";
	private String target_name = "";
	private String link_url = "";
	private String domain = "";
	private String port = "";
	private String uri = "";
	private long timestamp = 0;
	private String eve_type = "";
	private String req_url = "";
	private String req_method = "";
	private boolean is_asyn = false;
	private long req_time = 0;
	private long firstbyte_time = 0;
	private long lastbyte_time = 0;
	private long cb_start_time = 0;
	private long cb_end_time = 0;
	private long res_time = 0;
	private long new_xhr_time = 0;
	private long open_time = 0;
	private long send_time = 0;
	private long onreadystatechange_time = 0;
	private int rep_code = 0;
	private String code_text = "";
	private long rep_size = 0;
	private long req_size = 0;
	private long timeout = 0;
	private int is_err = 0;

	public String getTrace_id() {
		return trace_id;
	}

	public void setTrace_id(String trace_id) {
		this.trace_id = trace_id;
	}

	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	public String getPage_id() {
		return page_id;
	}

	public void setPage_id(String page_id) {
		this.page_id = page_id;
	}

	public String getTarget_name() {
		return target_name;
	}

	public void setTarget_name(String target_name) {
		this.target_name = target_name;
	}

	public String getLink_url() {
		return link_url;
	}

	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setEve_type(String eve_type) {
		this.eve_type = eve_type;
	}

	public void setReq_url(String req_url) {
		this.req_url = req_url;
	}

	public void setReq_method(String req_method) {
		this.req_method = req_method;
	}

	public void setIs_asyn(boolean is_asyn) {
		this.is_asyn = is_asyn;
	}

	public void setReq_time(long req_time) {
		this.req_time = req_time;
	}

	public void setFirstbyte_time(long firstbyte_time) {
		this.firstbyte_time = firstbyte_time;
	}

	public void setLastbyte_time(long lastbyte_time) {
		this.lastbyte_time = lastbyte_time;
	}

	public void setCb_start_time(long cb_start_time) {
		this.cb_start_time = cb_start_time;
	}

	public void setCb_end_time(long cb_end_time) {
		this.cb_end_time = cb_end_time;
	}

	public void setRes_time(long res_time) {
		this.res_time = res_time;
	}

	public void setNew_xhr_time(long new_xhr_time) {
		this.new_xhr_time = new_xhr_time;
	}

	public void setOpen_time(long open_time) {
		this.open_time = open_time;
	}

	public void setSend_time(long send_time) {
		this.send_time = send_time;
	}

	public void setOnreadystatechange_time(long onreadystatechange_time) {
		this.onreadystatechange_time = onreadystatechange_time;
	}

	public void setRep_code(int rep_code) {
		this.rep_code = rep_code;
	}

	public void setCode_text(String code_text) {
		this.code_text = code_text;
	}

	public void setRep_size(long rep_size) {
		this.rep_size = rep_size;
	}

	public void setReq_size(long req_size) {
		this.req_size = req_size;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setIs_err(int is_err) {
		this.is_err = is_err;
	}

	@Override
	public long getEffectiveTime() {
		return timestamp;
	}

	/**
	 * The record's times move by the deviation; unset times (0) stay 0.
	 */
	@Override
	public void correctTime(boolean isDelta, long delTime) {
		if (isDelta) {
			if (timestamp != 0) timestamp -= delTime;
			if (req_time != 0) req_time -= delTime;
			if (firstbyte_time != 0) firstbyte_time -= delTime;
			if (lastbyte_time != 0) lastbyte_time -= delTime;
			if (cb_start_time != 0) cb_start_time -= delTime;
			if (cb_end_time != 0) cb_end_time -= delTime;
			if (res_time != 0) res_time -= delTime;
			if (new_xhr_time != 0) new_xhr_time -= delTime;
			if (open_time != 0) open_time -= delTime;
			if (send_time != 0) send_time -= delTime;
			if (onreadystatechange_time != 0) onreadystatechange_time -= delTime;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(parseToStringAndMark("trace_id", trace_id));
		sb.append(parseToStringAndMark("request_id", request_id));
		sb.append(parseToStringAndMark("page_id", page_id));
		sb.append(parseToStringAndMark("target_name", target_name));
		sb.append(parseToStringAndMark("link_url", link_url));
		sb.append(parseToStringAndMark("domain", domain));
		sb.append(parseToStringAndMark("port", port));
		sb.append(parseToStringAndMark("uri", uri));
		sb.append(parseToStringAndMark("timestamp", timestamp));
		sb.append(parseToStringAndMark("eve_type", eve_type));
		sb.append(parseToStringAndMark("req_url", req_url));
		sb.append(parseToStringAndMark("req_method", req_method));
		sb.append(parseToStringAndMark("is_asyn", is_asyn));
		sb.append(parseToStringAndMark("req_time", req_time));
		sb.append(parseToStringAndMark("firstbyte_time", firstbyte_time));
		sb.append(parseToStringAndMark("lastbyte_time", lastbyte_time));
		sb.append(parseToStringAndMark("cb_start_time", cb_start_time));
		sb.append(parseToStringAndMark("cb_end_time", cb_end_time));
		sb.append(parseToStringAndMark("res_time", res_time));
		sb.append(parseToStringAndMark("new_xhr_time", new_xhr_time));
		sb.append(parseToStringAndMark("open_time", open_time));
		sb.append(parseToStringAndMark("send_time", send_time));
		sb.append(parseToStringAndMark("onreadystatechange_time", onreadystatechange_time));
		sb.append(parseToStringAndMark("rep_code", rep_code));
		sb.append(parseToStringAndMark("code_text", code_text));
		sb.append(parseToStringAndMark("rep_size", rep_size));
		sb.append(parseToStringAndMark("req_size", req_size));
		sb.append(parseToStringAndMark("timeout", timeout));
		sb.append(parseToString("is_err", is_err));
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String getBeanProName() {
		return jsonPropName;
	}

	@Override
	public int getCollectType() {
		return 3;
	}

	@Override
	public String getLogMark() {
		return "WebView Ajax Data";
	}
}

/*
 * Holds the measurements of one HTTP request as mutable fields, with defaults of empty strings and
 * zeros, and renders them as a brace-delimited record through the inherited parseToStringAndMark
 * and parseToString helpers. It fits into BaseBean through getBeanProName ("request_infos"),
 * getCollectType (4), getLogMark, getEffectiveTime and correctTime, and the last two work on
 * execute_time alone. toString also reads the current session id, event view name and user info id
 * from SessionProcessor, ViewManager and UserInfoSendWorker at the moment it runs. So the same
 * bean can render differently depending on when it is serialized.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.JsonSpread;

public class MRequestBean extends BaseBean {

	private String url = "";
	private String server_ip = "";
	private int cdnState = 0;
	private String cdnName = "";
	private String cdnCname = "";
	private long send =0;
	private long receive = 0;
	private String target_name = "";
	private String event_tag = "";
    private long response_time = 0;
    /**
     * Stamped from IxnodorTimer when the bean is constructed, so it records creation time unless
     * a caller calls setExecute_time. This is the value correctTime shifts and getEffectiveTime
     * reports.
     */
    private long execute_time =  IxnodorTimer.getIxnodorTimeMilli();
	private String domain = "";
	private long first_packet_time = 0;
	private int is_error = 0;
	/**
	 * error_type and error_code default to the string "0", not an empty string, so a bean whose
	 * error fields are never set still writes "0" for both, next to is_error 0.
	 */
	private String error_type = "0";
	private String error_code = "0";
	private int request_trace = 0;
	private String request_id = "";
	private String http_body = "";
	private String httpMethod = "";
	private String ixnodor_request_info = "";
	/**
	 * The three phase durations are floats, unlike the long time fields above; they start at 0f
	 * and are written under the keys dns_dur, tcp_dur and ssl_dur.
	 */
	private float dnsDuration = 0f;
	private float tcpDuration = 0f;
	private float sslDuration = 0f;
	private String session_id = "";
	private String contentType = "";
	private String responseHeaders = "";
	
	private String exceptionStack = "";
	private String responseBody = "";
	private String excs_summary = "";
    private long mem_free = 0;
    private long mem_used = 0;
    private String event_id = "";
    private String view_id = "";
    private int http_code = 0;
	
	public String getExcs_summary() {
		return excs_summary;
	}
	public void setExcs_summary(String excs_summary) {
		this.excs_summary = excs_summary;
	}
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getServerIp() {
		return server_ip;
	}

	public void setServerIp(String serverIp) {
		this.server_ip = serverIp;
	}

	public int getCdnState() {
		return cdnState;
	}

	public void setCdnState(int cdnState) {
		this.cdnState = cdnState;
	}

	public String getCdnName() {
		return cdnName;
	}

	public void setCdnName(String cdnName) {
		this.cdnName = cdnName;
	}

	public String getCdnCname() {
		return cdnCname;
	}

	public void setCdnCname(String cdnCname) {
		this.cdnCname = cdnCname;
	}

	public long getSend() {
		return send;
	}

	public void setSend(long send) {
		this.send = send;
	}

	public long getReceive() {
		return receive;
	}

	public void setReceive(long receive) {
		this.receive = receive;
	}

	public String getTarget_name() {
		return target_name;
	}

	public void setTarget_name(String targetName) {
		this.target_name = targetName;
	}

	public String getEvent_tag() {
		return event_tag;
	}

	public void setEvent_tag(String eventTag) {
		this.event_tag = eventTag;
	}

	public long getResponse_time() {
		return response_time;
	}

	public void setResponse_time(long responseTime) {
		this.response_time = responseTime;
	}

	public long getExecute_time() {
		return execute_time;
	}

	public void setExecute_time(long executeTime) {
		this.execute_time = executeTime;
	}

	public long getFirst_packet_time() {
		return first_packet_time;
	}

	public void setFirst_packet_time(long firstPacketTime) {
		this.first_packet_time = firstPacketTime;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getIs_error() {
		return is_error;
	}

	public void setIs_error(int isError) {
		this.is_error = isError;
	}

	public String getError_type() {
		return error_type;
	}

	public void setError_type(String errorType) {
		this.error_type = errorType;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String errorCode) {
		this.error_code = errorCode;
	}
	public int getRequest_trace() {
		return request_trace;
	}

	public void setRequest_trace(int requestTrace) {
		this.request_trace = requestTrace;
	}

	public String getRequest_id() {
		return request_id;
	}

	public void setRequest_id(String requestId) {
		this.request_id = requestId;
	}

	public String getHttp_body() {
		return http_body;
	}

	public void setHttp_body(String httpBody) {
		this.http_body = httpBody;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

    public String getIxnodor_request_info() {
        return ixnodor_request_info;
    }

    public void setIxnodor_request_info(String ixnodor_request_info) {
        this.ixnodor_request_info = ixnodor_request_info;
    }
    	
	public float getDnsDuration() {
		return dnsDuration;
	}

	public void setDnsDuration(float dnsDuration) {
		this.dnsDuration = dnsDuration;
	}

	public float getTcpDuration() {
		return tcpDuration;
	}

	public void setTcpDuration(float tcpDuration) {
		this.tcpDuration = tcpDuration;
	}

	public float getSslDuration() {
		return sslDuration;
	}

	public void setSslDuration(float sslDuration) {
		this.sslDuration = sslDuration;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseHeaders(String responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public String getExceptionStack() {
		return exceptionStack;
	}

	public void setExceptionStack(String exceptionStack) {
		this.exceptionStack = exceptionStack;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}
	
	public long getMem_free() {
		return mem_free;
	}

	public void setMem_free(long mem_free) {
		this.mem_free = mem_free;
	}

	public long getMem_used() {
		return mem_used;
	}

	public void setMem_used(long mem_used) {
		this.mem_used = mem_used;
	}


	public String getEvent_id() {
		return event_id;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}
	
	/**
	 * Public so other code can use the same key that getBeanProName returns; MSessionBean declares
	 * "session_infos" the same way.
	 */
	public static final String jsonPropName = "request_infos";
	@Override
	public String getBeanProName() {
		return jsonPropName;
	}

	@Override
	public int getCollectType() {
		return 4;
	}

	@Override
	public String getLogMark() {
		return "HTTP Data";
	}
	public String getView_id() {
		return view_id;
	}

	public void setView_id(String view_id) {
		this.view_id = view_id;
	}
	
	public int getHttp_code() {
		return http_code;
	}

	public void setHttp_code(int http_code) {
		this.http_code = http_code;
	}
	/**
	 * Reports execute_time as it stands, so after correctTime(true, d) it returns the shifted
	 * value; no other time field affects it.
	 */
	public long getEffectiveTime(){
		return execute_time;
	}
	
    @Override
    public void correctTime(boolean is_create,long diffMilli){
        if (is_create) {
            this.execute_time = this.execute_time - diffMilli;
        }
        return ;
    }
	
	@Override
	public String toString() {
		// The keys written do not all match the field names: cdnState becomes cdn_state,
		// session_id becomes ses_id, dnsDuration becomes dns_dur, mem_free and mem_used become m_f
		// and m_u, and responseHeaders and responseBody become resh and resb. Renaming a field
		// leaves the output unchanged, but editing a key string changes it.
		StringBuilder b = new StringBuilder();
		b.append('{');
		b.append(parseToStringAndMark("url", url));
		b.append(parseToStringAndMark("server_ip", server_ip));
        b.append(parseToStringAndMark("cdn_state", cdnState));
		b.append(parseToStringAndMark("cdn_name", cdnName));
        b.append(parseToStringAndMark("cdn_cname", cdnCname));
        b.append(parseToStringAndMark("target_name", target_name));
        b.append(parseToStringAndMark("event_tag", event_tag));
        b.append(parseToStringAndMark("send", send));
        // fall back to the current session when none was recorded
        if (null != session_id && !session_id.equals("")) {
            b.append(parseToStringAndMark("ses_id", session_id));
        }else{
            b.append(parseToStringAndMark("ses_id",SessionProcessor.getInstance().getSessionId()));
        }
		
        b.append(parseToStringAndMark("receive", receive));
        b.append(parseToStringAndMark("response_time", response_time));
		b.append(parseToStringAndMark("execute_time", execute_time));
		b.append(parseToStringAndMark("first_packet_time", first_packet_time));
		b.append(parseToStringAndMark("is_error", is_error));
        b.append(parseToStringAndMark("http_body", http_body));
		b.append(parseToStringAndMark("error_type", error_type));
		b.append(parseToStringAndMark("error_code", error_code));
        b.append(parseToStringAndMark("http_code", http_code));
        b.append(parseToStringAndMark("domain", domain));
        b.append(parseToStringAndMark("request_trace", request_trace));
        b.append(parseToStringAndMark("request_id", request_id));
        b.append(parseToStringAndMark("http_method", httpMethod));
		b.append(parseToStringAndMark("dns_dur", dnsDuration));
		b.append(parseToStringAndMark("tcp_dur", tcpDuration));
		b.append(parseToStringAndMark("ssl_dur", sslDuration));

        b.append(parseToStringAndMark("m_f", mem_free));
        b.append(parseToStringAndMark("m_u", mem_used));
		// event_target_name is not taken from target_name. It is read from ViewManager each time
		// toString runs, so it reflects the view that is current when the bean is serialized.
		b.append(parseToStringAndMark("event_target_name", ViewManager.getEventViewName()));

		b.append(parseToStringAndMark("content_type", contentType));
        // The four free-text fields that hold headers, stack traces, the summary and the body go
        // through JsonSpread.escape before they are appended; the other strings are passed to
        // parseToStringAndMark unchanged.
        b.append(parseToStringAndMark("resh", JsonSpread.escape(responseHeaders)));
        b.append(parseToStringAndMark("excs", JsonSpread.escape(exceptionStack)));
        b.append(parseToStringAndMark("excs_summary", JsonSpread.escape(excs_summary)));
        
        b.append(parseToStringAndMark("resb", JsonSpread.escape(responseBody)));
        b.append(parseToStringAndMark("ixnodor_request_info", ixnodor_request_info));

        b.append(parseToStringAndMark("view_id", view_id));
        // vip_id is looked up from UserInfoSendWorker when toString runs, not stored in the bean.
        b.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        // event_id is the only entry written with parseToString instead of parseToStringAndMark,
        // and it comes right before the closing brace; a field added after it would change which
        // entry is last.
        b.append(parseToString("event_id", event_id));
		b.append('}');
		return b.toString();
	}
	
}

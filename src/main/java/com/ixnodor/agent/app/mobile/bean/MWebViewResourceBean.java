package com.ixnodor.agent.app.mobile.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a WebView: its navigation timing, resources and script errors, as the WebView
 * probe reports them; serialized under "webview_infos".
 */
public class MWebViewResourceBean extends BaseBean {
	public static final String jsonPropName = "webview_infos";

	private String trace_id = "";
	private String request_id = "";
	private String page_id = "";
	private String target_name = "";
	private String link_url = "";
	private String domain = "";
	private String port = "";
	private String uri = "";
	private long timestamp = 0;
	private int data_type = 0;
	private long pageTime = 0;
	private long navigationStart = 0;
	private long redirectStart = 0;
	private long redirectEnd = 0;
	private long fetchStart = 0;
	private long domainLookupStart = 0;
	private long domainLookupEnd = 0;
	private long connectStart = 0;
	private long connectEnd = 0;
	private long secureConnectionStart = 0;
	private long requestStart = 0;
	private long responseStart = 0;
	private long responseEnd = 0;
	private long unloadEventStart = 0;
	private long unloadEventEnd = 0;
	private long domLoading = 0;
	private long domInteractive = 0;
	private long domContentLoadedEventStart = 0;
	private long domContentLoadedEventEnd = 0;
	private long domComplete = 0;
	private long loadEventStart = 0;
	private long loadEventEnd = 0;
	private long sc_time = 0;
	private long sc_width = 0;
	private long sc_height = 0;
	private long js_duration = 0;
	private final List<String> resources = new ArrayList<String>();
	private final List<String> errors = new ArrayList<String>();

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

	public void setData_type(int data_type) {
		this.data_type = data_type;
	}

	public long getPageTime() {
		return pageTime;
	}

	public void setPageTime(long pageTime) {
		this.pageTime = pageTime;
	}

	public long getNavigationStart() {
		return navigationStart;
	}

	public void setNavigationStart(long navigationStart) {
		this.navigationStart = navigationStart;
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

	public long getFetchStart() {
		return fetchStart;
	}

	public void setFetchStart(long fetchStart) {
		this.fetchStart = fetchStart;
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

	public long getSecureConnectionStart() {
		return secureConnectionStart;
	}

	public void setSecureConnectionStart(long secureConnectionStart) {
		this.secureConnectionStart = secureConnectionStart;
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

	public void setUnloadEventStart(long unloadEventStart) {
		this.unloadEventStart = unloadEventStart;
	}

	public void setUnloadEventEnd(long unloadEventEnd) {
		this.unloadEventEnd = unloadEventEnd;
	}

	public long getDomLoading() {
		return domLoading;
	}

	public void setDomLoading(long domLoading) {
		this.domLoading = domLoading;
	}

	public long getDomInteractive() {
		return domInteractive;
	}

	public void setDomInteractive(long domInteractive) {
		this.domInteractive = domInteractive;
	}

	public long getDomContentLoadedEventStart() {
		return domContentLoadedEventStart;
	}

	public void setDomContentLoadedEventStart(long domContentLoadedEventStart) {
		this.domContentLoadedEventStart = domContentLoadedEventStart;
	}

	public long getDomContentLoadedEventEnd() {
		return domContentLoadedEventEnd;
	}

	public void setDomContentLoadedEventEnd(long domContentLoadedEventEnd) {
		this.domContentLoadedEventEnd = domContentLoadedEventEnd;
	}

	public long getDomComplete() {
		return domComplete;
	}

	public void setDomComplete(long domComplete) {
		this.domComplete = domComplete;
	}

	public void setLoadEventStart(long loadEventStart) {
		this.loadEventStart = loadEventStart;
	}

	public void setLoadEventEnd(long loadEventEnd) {
		this.loadEventEnd = loadEventEnd;
	}

	public long getSc_time() {
		return sc_time;
	}

	public void setSc_time(long sc_time) {
		this.sc_time = sc_time;
	}

	public void setSc_width(long sc_width) {
		this.sc_width = sc_width;
	}

	public void setSc_height(long sc_height) {
		this.sc_height = sc_height;
	}

	public void setJs_duration(long js_duration) {
		this.js_duration = js_duration;
	}

	public void addResourceItem(String item) {
		resources.add(item);
	}

	public void addErrorItem(String item) {
		errors.add(item);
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
			if (pageTime != 0) pageTime -= delTime;
			if (navigationStart != 0) navigationStart -= delTime;
			if (redirectStart != 0) redirectStart -= delTime;
			if (redirectEnd != 0) redirectEnd -= delTime;
			if (fetchStart != 0) fetchStart -= delTime;
			if (domainLookupStart != 0) domainLookupStart -= delTime;
			if (domainLookupEnd != 0) domainLookupEnd -= delTime;
			if (connectStart != 0) connectStart -= delTime;
			if (connectEnd != 0) connectEnd -= delTime;
			if (secureConnectionStart != 0) secureConnectionStart -= delTime;
			if (requestStart != 0) requestStart -= delTime;
			if (responseStart != 0) responseStart -= delTime;
			if (responseEnd != 0) responseEnd -= delTime;
			if (unloadEventStart != 0) unloadEventStart -= delTime;
			if (unloadEventEnd != 0) unloadEventEnd -= delTime;
			if (domLoading != 0) domLoading -= delTime;
			if (domInteractive != 0) domInteractive -= delTime;
			if (domContentLoadedEventStart != 0) domContentLoadedEventStart -= delTime;
			if (domContentLoadedEventEnd != 0) domContentLoadedEventEnd -= delTime;
			if (domComplete != 0) domComplete -= delTime;
			if (loadEventStart != 0) loadEventStart -= delTime;
			if (loadEventEnd != 0) loadEventEnd -= delTime;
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
		sb.append(parseToStringAndMark("data_type", data_type));
		sb.append(parseToStringAndMark("pageTime", pageTime));
		sb.append(parseToStringAndMark("navigationStart", navigationStart));
		sb.append(parseToStringAndMark("redirectStart", redirectStart));
		sb.append(parseToStringAndMark("redirectEnd", redirectEnd));
		sb.append(parseToStringAndMark("fetchStart", fetchStart));
		sb.append(parseToStringAndMark("domainLookupStart", domainLookupStart));
		sb.append(parseToStringAndMark("domainLookupEnd", domainLookupEnd));
		sb.append(parseToStringAndMark("connectStart", connectStart));
		sb.append(parseToStringAndMark("connectEnd", connectEnd));
		sb.append(parseToStringAndMark("secureConnectionStart", secureConnectionStart));
		sb.append(parseToStringAndMark("requestStart", requestStart));
		sb.append(parseToStringAndMark("responseStart", responseStart));
		sb.append(parseToStringAndMark("responseEnd", responseEnd));
		sb.append(parseToStringAndMark("unloadEventStart", unloadEventStart));
		sb.append(parseToStringAndMark("unloadEventEnd", unloadEventEnd));
		sb.append(parseToStringAndMark("domLoading", domLoading));
		sb.append(parseToStringAndMark("domInteractive", domInteractive));
		sb.append(parseToStringAndMark("domContentLoadedEventStart", domContentLoadedEventStart));
		sb.append(parseToStringAndMark("domContentLoadedEventEnd", domContentLoadedEventEnd));
		sb.append(parseToStringAndMark("domComplete", domComplete));
		sb.append(parseToStringAndMark("loadEventStart", loadEventStart));
		sb.append(parseToStringAndMark("loadEventEnd", loadEventEnd));
		sb.append(parseToStringAndMark("sc_time", sc_time));
		sb.append(parseToStringAndMark("sc_width", sc_width));
		sb.append(parseToStringAndMark("sc_height", sc_height));
		sb.append(parseToStringAndMark("js_duration", js_duration));
		sb.append(parseToStringAndMark("resource_list", resources));
		sb.append(parseToString("error_list", errors));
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
		return "WebView Resource Data";
	}
}

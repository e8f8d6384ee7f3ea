package com.ixnodor.agent.app.mobile.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request as a monitored client sees it, from start to end; HttpManager turns it into
 * the MRequestBean record.
 */
public class HttpTransaction {
    private String url = "";
    private String httpMethod = "";
    private int httpCode = 0;
    private long startTime = 0;
    private long endTime = 0;
    private long sendBytes = 0;
    private long receiveBytes = 0;
    private String serverIp = "";
    private String errorCode = "0";
    private String httpBody = "";
    private String responseBody = "";
    private String contentType = "";
    private String ixnodorRequestInfo = "";
    private String viewName = "";
    private String eventName = "";
    private boolean addHeader = false;
    private StackTraceElement[] threadStack;
    private final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
    private boolean recorded = false;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getSendBytes() {
        return sendBytes;
    }

    public void setSendBytes(long sendBytes) {
        this.sendBytes = sendBytes;
    }

    public long getReceiveBytes() {
        return receiveBytes;
    }

    public void setReceiveBytes(long receiveBytes) {
        this.receiveBytes = receiveBytes;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getHttpBody() {
        return httpBody;
    }

    public void setHttpBody(String httpBody) {
        this.httpBody = httpBody;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getIxnodorRequestInfo() {
        return ixnodorRequestInfo;
    }

    public void setIxnodorRequestInfo(String ixnodorRequestInfo) {
        this.ixnodorRequestInfo = ixnodorRequestInfo;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public boolean isAddHeader() {
        return addHeader;
    }

    public void setAddHeader(boolean addHeader) {
        this.addHeader = addHeader;
    }

    public StackTraceElement[] getThreadStack() {
        return threadStack;
    }

    public void setThreadStack(StackTraceElement[] threadStack) {
        this.threadStack = threadStack;
    }

    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void addResponseHeader(String name, String value) {
        responseHeaders.put(name, value);
    }

    /**
     * Marks the transaction as recorded; true only the first time, so a request that several
     * paths finish (an error, then the end of its stream) leaves one record.
     */
    public synchronized boolean markRecorded() {
        if (recorded) {
            return false;
        }
        recorded = true;
        return true;
    }
}

package com.ixnodor.agent.app.mobile.http;

import java.util.EventObject;

/**
 * The end of a counted stream: the bytes that went through, the text it kept (a response body or
 * the request's parameters) and the error that ended it, if any.
 */
public class FinishEvent extends EventObject {
    private final long bytes;
    private final String text;
    private final Exception exception;

    public FinishEvent(Object source, long bytes, String text, Exception exception) {
        super(source);
        this.bytes = bytes;
        this.text = text;
        this.exception = exception;
    }

    public long getBytes() {
        return bytes;
    }

    public String getResponseBody() {
        return text;
    }

    public String getParams() {
        return text;
    }

    public Exception getException() {
        return exception;
    }
}

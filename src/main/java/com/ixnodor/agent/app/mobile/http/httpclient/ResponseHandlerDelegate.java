/*
 * Wraps a caller's ResponseHandler so the response is inspected against the transaction before the
 * caller's handler sees it. Instances come only from wrap, since the constructor is private.
 */
package com.ixnodor.agent.app.mobile.http.httpclient;

import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public final class ResponseHandlerDelegate<T> implements ResponseHandler<T> {
    private final ResponseHandler<T> impl;
    private final HttpTransaction httpTransaction;

    private ResponseHandlerDelegate(ResponseHandler<T> implementation, HttpTransaction requestLifecycle) {
        this.impl = implementation;
        this.httpTransaction = requestLifecycle;
    }

    public T handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
        // The return value of the inspection is not used; the wrapped handler gets the same
        // response object passed in here, and its result or exception goes straight back to the
        // caller.
        HttpUtil.inspectAndInstrument(this.httpTransaction, response);
        return this.impl.handleResponse(response);
    }

    public static <T> ResponseHandler<? extends T> wrap(ResponseHandler<? extends T> responseHandler, HttpTransaction transaction) {
        return new ResponseHandlerDelegate(responseHandler, transaction);
    }
}

/*
 * Wraps an OkHttp 2 call so that each request becomes one recorded HttpTransaction. The
 * constructor rewrites the request through reinit, which records the URL, method, body size and
 * view context and adds tracking headers, then creates the inner call from the rewritten request.
 * execute and enqueue stamp the start time and share the transaction with Okhttp2Processor and
 * IxnodorCallback, which add the status, size and end time and store the event.
 */
package com.ixnodor.agent.app.mobile.http.okhttp2;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpHeaderUtil;
import com.ixnodor.agent.app.mobile.http.HttpIPUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class IxnodorCall extends Call {

    private Call impl;

    private OkHttpClient client;

    private Request request;

    /**
     * There is one transaction per wrapper. Field initializers run after super() and before the
     * constructor body, so this already exists when reinit fills it.
     */
    private HttpTransaction httpTransaction = new HttpTransaction();

    private String reqId = "";

    protected IxnodorCall(OkHttpClient client, Request request) {
        super(client, request);
        this.client = client;
        this.request = reinit(request);
        // The inner call is built from the rewritten request, so the added headers are the ones
        // actually sent.
        impl = client.newCall(this.request);

    }

    private Request reinit(Request request) {
        // A null request is returned unchanged and nothing is recorded for it.
        if (request == null) {
            return request;
        }

        Request.Builder builder = request.newBuilder();

        reqId = HttpUtil.getIxnodorInfo(httpTransaction);
        httpTransaction.setViewName(ViewManager.getCurrViewName());
        httpTransaction.setEventName(ViewManager.getCurrEventName());
        // Headers go on the builder and only take effect through builder.build() at the end. The
        // URL, method and size below are still read from the original request.
        HttpHeaderUtil.setHttpRequestHeaders(builder, request.urlString(), reqId, httpTransaction);

        try {
            httpTransaction.setIxnodorRequestInfo(reqId);
            String url = request.urlString();
            httpTransaction.setUrl(url != null ? url : "");
            String httpMethod = request.method();
            httpTransaction.setHttpMethod(httpMethod != null ? httpMethod : "");
            long requestBodyBytes = 0;
            try {
                if (request.body() != null) {
                    // contentLength may be -1 when the body size is unknown, and that value is
                    // stored as is.
                    requestBodyBytes = request.body().contentLength();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            httpTransaction.setSendBytes(requestBodyBytes);
        } catch (Exception e) {
            CLog.e("reinit--------Error : ", e);
        }
        return builder.build();
    }

    @Override
    public Response execute() throws IOException {
        httpTransaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());
        Response response = null;
        try {
            response = impl.execute();
        } catch (IOException e) {
            // A failure while recording is swallowed, so the caller still gets the original
            // IOException.
            try {
                Okhttp2Processor.okhttpError(httpTransaction, e);
            } catch (Exception ex) {
            }
            throw e;
        }

        HttpIPUtil.checkServerIP(impl, httpTransaction);
        Response response2 = Okhttp2Processor.inspectAndInstrumentResponse(httpTransaction, response);
        // The end time is taken after inspection, so buffering an error body counts toward the
        // duration.
        httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
        HttpManager.insertHttpEvent(httpTransaction, null);
        return response2;
    }

    @Override
    public void enqueue(Callback responseCallback) {
        // The start time is taken at enqueue, so time spent waiting in the dispatcher is part of
        // the duration.
        httpTransaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());
        impl.enqueue(new IxnodorCallback(responseCallback, httpTransaction, impl));
    }

    @Override
    public void cancel() {
        impl.cancel();
    }

    @Override
    public boolean isCanceled() {
        return impl.isCanceled();
    }


}

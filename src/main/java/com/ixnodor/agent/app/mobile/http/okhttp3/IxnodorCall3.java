/*
 * Wraps an OkHttp 3 call so that each request becomes one recorded HttpTransaction. reinit
 * rewrites the request with tracking headers and records its URL, method, body size and view
 * context, and the inner call is created from the result. execute and the one-argument enqueue
 * time the request and hand the transaction to Okhttp3Processor and IxnodorCallback3, while the
 * other Call methods delegate to the inner call. Reflective helpers reach into okhttp3.RealCall
 * for a two-argument enqueue and an engine field.
 */
package com.ixnodor.agent.app.mobile.http.okhttp3;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpHeaderUtil;
import com.ixnodor.agent.app.mobile.http.HttpIPUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class IxnodorCall3 implements Call {

    /**
     * Set only by getField. It stays null until then, or when RealCall has no such field.
     */
    public Object engine;

    private Call impl;

    private OkHttpClient client;

    private Request request;

    /**
     * A new transaction per instance, created before the constructor body runs reinit.
     */
    private HttpTransaction httpTransaction = new HttpTransaction();

    private String reqId = "";

    public IxnodorCall3(OkHttpClient client, Request request) {
        this.client = client;
        this.request = reinit(request);
        // The inner call is built from the rewritten request, so it sends the tracking headers.
        impl = client.newCall(this.request);
    }

    private Request reinit(Request request) {
        if (request == null) {
            return request;
        }

        Request.Builder builder = request.newBuilder();
        reqId = HttpUtil.getIxnodorInfo(httpTransaction);
        httpTransaction.setViewName(ViewManager.getCurrViewName());
        httpTransaction.setEventName(ViewManager.getCurrEventName());
        // Headers are added to the builder, while the recorded URL, method and size come from the
        // original request.
        HttpHeaderUtil.setHttpRequestHeaders(builder, request.url().toString(), reqId, httpTransaction);
        try {
            httpTransaction.setIxnodorRequestInfo(reqId);
            String url = request.url().toString();
            httpTransaction.setUrl(url != null ? url : "");
            String httpMethod = request.method();
            httpTransaction.setHttpMethod(httpMethod != null ? httpMethod : "");
            long requestBodyBytes = 0;
            try {
                if (request.body() != null) {
                    // A -1 (unknown length) is stored as the send size; an IOException leaves the
                    // size at 0.
                    requestBodyBytes = request.body().contentLength();
                }
            } catch (IOException e) {
            }
            httpTransaction.setSendBytes(requestBodyBytes);
        } catch (Exception e) {
            CLog.e("Exception = ", e);
        }
        return builder.build();
    }

    @Override
    public void cancel() {
        impl.cancel();

    }

    @Override
    public void enqueue(final Callback responseCallback) {
        httpTransaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());
        // The start time is taken at enqueue, so dispatcher queueing counts toward the duration.
        impl.enqueue(new IxnodorCallback3(responseCallback, httpTransaction));
    }

    @Override
    public Response execute() throws IOException {
        httpTransaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());
        Response response = null;
        try {
            response = impl.execute();
        } catch (IOException e) {
            // Recording failures are swallowed, so the caller gets the original IOException.
            try {
                Okhttp3Processor.okhttpError(httpTransaction, e);
            } catch (Exception ex) {
            }
            throw e;
        }

        HttpIPUtil.checkServerIP(impl, httpTransaction);
        Response response2 = Okhttp3Processor.inspectAndInstrumentResponse(httpTransaction, response);
        // The end time follows inspection, so buffering an error body is included in the duration.
        httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
        HttpManager.insertHttpEvent(httpTransaction, null);
        return response2;
    }

    @Override
    public Call clone() {
        // Uses the request already rewritten by reinit. The clone gets a new transaction and
        // request id, and reinit runs again on that request.
        return new IxnodorCall3(client, request);
    }

    @Override
    public okio.Timeout timeout() {
        return impl.timeout();
    }

    @Override
    public boolean isCanceled() {
        return impl.isCanceled();
    }

    @Override
    public boolean isExecuted() {
        return impl.isExecuted();
    }

    @Override
    public Request request() {
        // Returns the inner call's request, which carries the added headers, rather than the
        // request passed to the constructor.
        return impl.request();
    }

    /**
     * Reflectively calls RealCall's two-argument enqueue on the inner call. The caller's callback
     * is passed directly, so nothing is recorded for this path. Where the running library has no
     * such method, the call is enqueued through the public enqueue.
     */
    public void enqueue(final Callback responseCallback, boolean forWebSocket) {
        try {
            // 获取Class中的enqueue方法
            Class<?> realCallClz = Class.forName("okhttp3.RealCall");
            Method enqueue = realCallClz.getDeclaredMethod(
                    "enqueue", Callback.class, boolean.class);
            enqueue.setAccessible(true);// 获取私有方法的访问权限
            // invoke also throws if impl is not a RealCall, and that case lands in the fallback
            // too.
            enqueue.invoke(impl, responseCallback, forWebSocket);
        } catch (Throwable e) {
            e.printStackTrace();
            impl.enqueue(responseCallback);
        }
    }

    /**
     * Copies RealCall's private engine field from the inner call into engine. Any failure, such as
     * the field being absent, is printed and engine keeps its previous value.
     */
    public void getField() {
        try {
            // 获取Class中的engine字段
            Class<?> realCallClz = Class.forName("okhttp3.RealCall");
            Field engineField = realCallClz.getDeclaredField("engine");
            engineField.setAccessible(true);// 获取私有字段的访问权限
            engine = engineField.get(impl);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposes the inner call; Okhttp3Processor.getCall uses it to unwrap a wrapper.
     */
    public Call getCall() {
        return impl;
    }
}

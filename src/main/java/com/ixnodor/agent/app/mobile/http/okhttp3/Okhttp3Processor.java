package com.ixnodor.agent.app.mobile.http.okhttp3;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpHeaderUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.mobile.http.urlconnection.HttpUrlConnectionDelegate;
import com.ixnodor.agent.app.mobile.http.urlconnection.HttpsUrlConnectionDelegate;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Okhttp3Processor {

    /**
     * 捕获HTTP通过Okhttp库（version 3.0+）进行的请求，新的请求事务将会被创建
     *
     * @param factory Call.Factory
     * @param request Request
     * @return Call，捕获的HTTP事务与请求，封装于此返回结果
     */
    public static Call newCall(Call.Factory factory, Request request) {
        // Only OkHttpClient factories are wrapped, because IxnodorCall3 needs a client; any
        // other Call.Factory gets its own plain call.
        if (!ConfigModel.getInstance().isCollect(4)) {
            return factory.newCall(request);
        }
        if (factory instanceof OkHttpClient) {
            return new IxnodorCall3((OkHttpClient) factory, request);
        }
        return factory.newCall(request);
    }

    /**
     * 捕获HTTP通过Okhttp库（version 3.0+）进行的请求，新的请求事务将会被创建
     *
     * @param okHttpClient OkHttpClient，OkHttp客户端
     * @param request      Request
     * @return Call，捕获的HTTP事务与请求，封装于此返回结果
     */
    public static Call newCall(OkHttpClient okHttpClient, Request request) {
        // Flag 4 off means the call is returned unwrapped.
        if (!ConfigModel.getInstance().isCollect(4)) {
            return okHttpClient.newCall(request);
        }
        return new IxnodorCall3(okHttpClient, request);
    }

    /**
     * HTTP UrlConnection网络请求，捕获
     *
     * @param factory OkUrlFactory
     * @param url     URL
     * @return HttpURLConnection
     */
    public static HttpURLConnection open(OkUrlFactory factory, URL url) {
        if (!ConfigModel.getInstance().isCollect(0)) {
            return factory.open(url);
        }
        // HTTPS URLs get the HTTPS delegate so callers can still cast the result to HttpsURLConnection.
        if (url.getProtocol().equals("https")) {
            return new HttpsUrlConnectionDelegate((HttpsURLConnection) factory.open(url));
        }
        return new HttpUrlConnectionDelegate(factory.open(url));
    }

    public static Response inspectAndInstrumentResponse(HttpTransaction transaction, Response response) {
        try {
            HttpHeaderUtil.getHttpResponseHeaders(response, transaction);
            int tcResponseCode = response.code();
            transaction.setHttpCode(tcResponseCode);

            long size = 0;
            boolean isHttpError = CWUtil.isHttpError(tcResponseCode);
            try {
                // For error codes the body is consumed to capture it, then replaced by an
                // in-memory copy so the caller can still read it.
                if (isHttpError) {
                    if (response.headers().size() > 0) {
                        transaction.getResponseHeaders().clear();
                        for (String headerName : response.headers().names()) {
                            transaction.addResponseHeader(headerName, response.header(headerName));
                        }
                    }
                    transaction.setThreadStack(Thread.currentThread().getStackTrace());

                    ResponseBody responseBody = response.body();
                    byte[] bytes = responseBody.bytes();
                    size = bytes.length;
                    ResponseBody copyBody = ResponseBody.create(responseBody.contentType(), bytes);
                    response = response.newBuilder().body(copyBody).build();
                    // The body text is decoded with the platform default charset.
                    transaction.setResponseBody(new String(bytes));
                }
            } catch (Exception e) {
            }

            try {
                // Otherwise the size is the declared length; an unknown one (-1, e.g. a chunked
                // stream) is not buffered to count it, so the caller still streams the body.
                if (size <= 0 && response.body() != null) {
                    size = response.body().contentLength();
                }
            } catch (Exception e) {

            }
            // A negative length leaves the received size unset.
            if (size >= 0) {
                transaction.setReceiveBytes(size);
            }

        } catch (Exception | Error e) {
        }
        // Exceptions and Errors are both swallowed, so the caller always gets a response back.
        return response.newBuilder().build();
    }

    public static void okhttpError(HttpTransaction transaction, Exception e) {
        try {
            HttpUtil.setErrorCodeFromException(transaction, e);
            transaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
            HttpManager.insertHttpEvent(transaction, e);
        } catch (Exception ex) {

        }
    }

    /**
     * Unwraps IxnodorCall3 to its inner call; any other call is returned as is.
     */
    public static Call getCall(Call call) {
        if (call instanceof IxnodorCall3) {
            return ((IxnodorCall3) call).getCall();
        } else {
            return call;
        }

    }

}

/*
 * Entry points that decide, by config flags, whether OkHttp 2 calls and URL connections are
 * wrapped, plus the shared steps that finish a transaction. inspectAndInstrumentResponse records
 * status, headers and size, and for error statuses also the body and thread stack. okhttpError
 * records a failure. Both IxnodorCall and IxnodorCallback use these methods, so the recording
 * rules live in one place.
 */
package com.ixnodor.agent.app.mobile.http.okhttp2;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpHeaderUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.mobile.http.urlconnection.HttpUrlConnectionDelegate;
import com.ixnodor.agent.app.mobile.http.urlconnection.HttpsUrlConnectionDelegate;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Okhttp2Processor {

    public static Call newCall(OkHttpClient client, Request request) {
        // With collection flag 4 off, the client's own call is returned and nothing is recorded.
        if (!ConfigModel.getInstance().isCollect(4)) {
            return client.newCall(request);
        }
        return new IxnodorCall(client, request);
    }

    public static HttpURLConnection open(OkUrlFactory okUrlFactory, URL url) {
        // Flag 0 gates URL connections separately from calls.
        if (!ConfigModel.getInstance().isCollect(0)) {
            return okUrlFactory.open(url);
        }
        String protocol = url.getProtocol();
        // The HTTPS delegate keeps the result castable to HttpsURLConnection for callers that
        // expect one.
        if (protocol.equals("https")) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) okUrlFactory.open(url);
            return new HttpsUrlConnectionDelegate(httpsURLConnection);
        }
        HttpURLConnection httpUrlConnection = okUrlFactory.open(url);
        return new HttpUrlConnectionDelegate(httpUrlConnection);
    }

    public static Response inspectAndInstrumentResponse(HttpTransaction transaction, Response response) {
        try {
            HttpHeaderUtil.getHttpResponseHeaders(response, transaction);
            int tcResponseCode = response.code();
            transaction.setHttpCode(tcResponseCode);

            long size = 0;
            boolean isHttpError = CWUtil.isHttpError(tcResponseCode);
            try {
                // For an error status, the full header set replaces what was recorded earlier, and
                // the current thread stack is kept.
                if (isHttpError) {
                    if (response.headers().size() > 0) {
                        transaction.getResponseHeaders().clear();
                        for (String headerName : response.headers().names()) {
                            transaction.addResponseHeader(headerName, response.header(headerName));
                        }
                    }
                    transaction.setThreadStack(Thread.currentThread().getStackTrace());

                    ResponseBody responseBody = response.body();
                    // Reading the body consumes it, so a new body is built from the same bytes and
                    // content type and put back on the response, and the caller can still read it.
                    // For example, an error response with a 120-byte body records 120 and passes
                    // on an identical 120-byte body.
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
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A negative length, meaning unknown, leaves the received size unset; a length of zero
            // is still recorded.
            if (size >= 0) {
                transaction.setReceiveBytes(size);
            }
        } catch (Exception e) {
            CLog.e("-------", e);
        } catch (Error e) {
            e.printStackTrace();
        }

        // Returns a Response rebuilt from the same fields, including any body replaced above.
        return response.newBuilder().build();
    }

    /**
     * Maps the exception to an error code, stamps the end time and stores the event with the
     * exception. Any failure here is swallowed, so it never replaces the caller's own exception.
     */
    public static void okhttpError(HttpTransaction transaction, Exception e) {
        try {
            HttpUtil.setErrorCodeFromException(transaction, e);
            transaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
            HttpManager.insertHttpEvent(transaction, e);
        } catch (Exception ex) {

        }
    }

}

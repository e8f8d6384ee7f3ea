package com.ixnodor.agent.app.mobile.http;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;

import java.net.HttpURLConnection;

/**
 * The tracing headers on requests to the collector's white-listed domains, and the response
 * headers into the transaction.
 */
public class HttpHeaderUtil {
    public static final String HEADER = "IXNODOR_REQUEST_INFO";
    public static final String HEADER_OLD = "CLOUDWISEREQUESTINFO";

    public static void setHttpRequestHeaders(okhttp3.Request.Builder builder, String url, String reqId, HttpTransaction transaction) {
        if (ConfigModel.getInstance().isAddHeader(url)) {
            builder.header(HEADER, reqId).header(HEADER_OLD, reqId);
            transaction.setAddHeader(true);
        }
    }

    public static void setHttpRequestHeaders(com.squareup.okhttp.Request.Builder builder, String url, String reqId, HttpTransaction transaction) {
        if (ConfigModel.getInstance().isAddHeader(url)) {
            builder.header(HEADER, reqId).header(HEADER_OLD, reqId);
            transaction.setAddHeader(true);
        }
    }

    public static void setHttpRequestHeaders(HttpURLConnection conn, String url, String reqId, HttpTransaction transaction) {
        if (ConfigModel.getInstance().isAddHeader(url)) {
            conn.setRequestProperty(HEADER, reqId);
            conn.setRequestProperty(HEADER_OLD, reqId);
            transaction.setAddHeader(true);
        }
    }

    public static void getHttpResponseHeaders(okhttp3.Response response, HttpTransaction transaction) {
        for (String name : response.headers().names()) {
            transaction.addResponseHeader(name, response.header(name));
        }
        String contentType = response.header("Content-Type");
        if (contentType != null) {
            transaction.setContentType(contentType);
        }
    }

    public static void getHttpResponseHeaders(com.squareup.okhttp.Response response, HttpTransaction transaction) {
        for (String name : response.headers().names()) {
            transaction.addResponseHeader(name, response.header(name));
        }
        String contentType = response.header("Content-Type");
        if (contentType != null) {
            transaction.setContentType(contentType);
        }
    }
}

package com.ixnodor.agent.app.mobile.http.urlconnection;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * Entry points that replace URL.openConnection. HTTP(S) connections are wrapped in monitoring
 * delegates, and any other scheme is returned unwrapped.
 */
public class URLConnectionProcessor {

    public static URLConnection openConnectionWithProxy(URL url, Proxy proxy) {
        // When collection flag 4 is off, the plain connection is returned. If opening it throws,
        // the code falls through and tries again with wrapping, which normally fails the same way
        // and returns null.
        if (!ConfigModel.getInstance().isCollect(4)) {
            try {
                return url.openConnection(proxy);
            } catch (Exception e) {
                CLog.e("HttpURLConnection Exception = ", e);
            }
        }
        URLConnection urlConnection = null;
        try {
            // Returns null if opening throws an IOException, so callers must handle null instead
            // of an exception.
            urlConnection = openConnection(url.openConnection(proxy));
        } catch (IOException e) {
            CLog.e("HttpRULConnection Exception = ", e);
        }
        return urlConnection;
    }

    public static URLConnection openConnection(URL url) {
        if (!ConfigModel.getInstance().isCollect(4)) {
            try {
                return url.openConnection();
            } catch (Exception e) {
                CLog.e("HttpURLConnection Exception = ", e);
            }
        }
        URLConnection connection = null;
        try {
            connection = openConnection(url.openConnection());
        } catch (IOException e) {
            CLog.e("HttpURLConnection Exception = ", e);
        }
        return connection;
    }

    private static URLConnection openConnection(URLConnection connection) {
        URLConnection newConnection = connection;
        // HTTPS is tested first because HttpsURLConnection is a subclass of HttpURLConnection and
        // would otherwise get the plain HTTP delegate.
        if (connection instanceof HttpsURLConnection) {
            newConnection = new HttpsUrlConnectionDelegate((HttpsURLConnection) connection);
        } else if (connection instanceof HttpURLConnection) {
            newConnection = new HttpUrlConnectionDelegate((HttpURLConnection) connection);
        }
        return newConnection;
    }

    /**
     * Has the same logic as openConnection(URLConnection) and is not called by the public methods
     * here.
     */
    private static URLConnection openConnectionWithProxy(URLConnection connection) {
        URLConnection newConnection = connection;
        if (connection instanceof HttpsURLConnection) {
            newConnection = new HttpsUrlConnectionDelegate((HttpsURLConnection) connection);
        } else if (connection instanceof HttpURLConnection) {
            newConnection = new HttpUrlConnectionDelegate((HttpURLConnection) connection);
        }
        return newConnection;
    }
}

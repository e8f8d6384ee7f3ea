/*
 * Opens URL connections and, when collection flag 4 is on, wraps HTTPS connections in
 * HttpsUrlConnectionDelegate and plain HTTP ones in HttpUrlConnectionDelegate. Other connection
 * types are returned unwrapped.
 */
package com.ixnodor.agent.app.mobile.http.urlconnection;

import com.ixnodor.agent.app.config.ConfigModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class URLConnectionProcessor {

    public static URLConnection openConnectionWithProxy(URL url, Proxy proxy) throws IOException {
        // When collection flag 4 is off, the plain connection is returned. A failure to open
        // reaches the caller as the IOException that URL.openConnection throws.
        if (!ConfigModel.getInstance().isCollect(4)) {
            return url.openConnection(proxy);
        }
        return openConnection(url.openConnection(proxy));
    }

    /**
     * The flag is read on each call, so a change applies to the next connection opened.
     */
    public static URLConnection openConnection(URL url) throws IOException {
        if (!ConfigModel.getInstance().isCollect(4)) {
            return url.openConnection();
        }
        return openConnection(url.openConnection());
    }

    /**
     * HTTPS must be checked first because HttpsURLConnection extends HttpURLConnection; reversing
     * the checks would give HTTPS connections the plain delegate. A file: or jar: connection is
     * returned as is.
     */
    private static URLConnection openConnection(URLConnection connection) {
        URLConnection newConnection = connection;
        if (connection instanceof HttpsURLConnection) {
            newConnection = new HttpsUrlConnectionDelegate((HttpsURLConnection) connection);
        } else if (connection instanceof HttpURLConnection) {
            newConnection = new HttpUrlConnectionDelegate((HttpURLConnection) connection);
        }
        return newConnection;
    }

    /**
     * Applies the same wrapping rule as openConnection(URLConnection).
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

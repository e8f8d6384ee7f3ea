package com.ixnodor.agent.app.mobile.http;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.httpclient.ResponseEntityDelegate;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Fills an HttpTransaction from the request and response objects of the monitored clients.
 */
public class HttpUtil {
    // Error codes of failed requests (no HTTP answer).
    public static final String ERROR_UNKNOWN = "900";
    public static final String ERROR_UNKNOWN_HOST = "901";
    public static final String ERROR_CONNECT = "902";
    public static final String ERROR_TIMEOUT = "903";
    public static final String ERROR_SSL = "904";

    /**
     * The tracing value sent in the request headers: the request's own id and the app key.
     */
    public static String getIxnodorInfo(HttpTransaction transaction) {
        return "rid=" + StringUtil.getUniqueID() + ";ak=" + ConfigModel.getInstance().getAppKey();
    }

    /**
     * Request side; reads nothing that would connect.
     */
    public static void inspectAndInstrument(HttpTransaction transaction, HttpURLConnection conn) {
        transaction.setUrl(conn.getURL().toString());
        transaction.setHttpMethod(conn.getRequestMethod());
        if (transaction.getStartTime() == 0) {
            transaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());
        }
    }

    /**
     * Response side: the code and the content type, once the connection has an answer.
     */
    public static void inspectAndInstrumentResponse(HttpTransaction transaction, HttpURLConnection conn) {
        try {
            int code = conn.getResponseCode();
            if (code > 0) {
                transaction.setHttpCode(code);
            }
            String contentType = conn.getContentType();
            if (contentType != null) {
                transaction.setContentType(contentType);
            }
        } catch (Exception e) {
            // no answer yet, or none at all
        }
    }

    public static HttpUriRequest inspectAndInstrument(HttpTransaction transaction, HttpUriRequest request) {
        transaction.setUrl(request.getURI().toString());
        transaction.setHttpMethod(request.getMethod());
        return request;
    }

    public static HttpRequest inspectAndInstrument(HttpTransaction transaction, HttpHost host, HttpRequest request) {
        String uri = request.getRequestLine().getUri();
        transaction.setUrl(uri.startsWith("http://") || uri.startsWith("https://") ? uri : host.toURI() + uri);
        transaction.setHttpMethod(request.getRequestLine().getMethod());
        return request;
    }

    /**
     * Takes the code and length of an HttpClient response and wraps its entity to count the body.
     */
    public static HttpResponse inspectAndInstrument(HttpTransaction transaction, HttpResponse response) {
        int code = response.getStatusLine().getStatusCode();
        transaction.setHttpCode(code);
        transaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
        long contentLength = -1;
        Header header = response.getFirstHeader("Content-Length");
        if (header != null) {
            try {
                contentLength = Long.parseLong(header.getValue());
                transaction.setReceiveBytes(contentLength);
            } catch (NumberFormatException e) {
                // counted when the body is read
            }
        }
        Header contentType = response.getFirstHeader("Content-Type");
        if (contentType != null) {
            transaction.setContentType(contentType.getValue());
        }
        if (response.getEntity() != null) {
            response.setEntity(new ResponseEntityDelegate(response.getEntity(), transaction, contentLength, code));
        }
        return response;
    }

    public static void setErrorCodeFromException(HttpTransaction transaction, Exception e) {
        String code = ERROR_UNKNOWN;
        if (e instanceof UnknownHostException) {
            code = ERROR_UNKNOWN_HOST;
        } else if (e instanceof SocketTimeoutException) {
            code = ERROR_TIMEOUT;
        } else if (e instanceof ConnectException) {
            code = ERROR_CONNECT;
        } else if (e instanceof SSLException) {
            code = ERROR_SSL;
        }
        transaction.setErrorCode(code);
    }
}

/*
 * Wraps a platform HttpsURLConnection, forwards each call to it, and records one HttpTransaction
 * for the request for monitoring. The constructor stamps the start time and the current view and
 * event names, and has HttpHeaderUtil write request headers that carry reqId. Most response
 * getters follow the same order: getHttpTransaction refreshes the request-side data, the call goes
 * to the wrapped connection, then checkResponse records response data. The body streams are
 * wrapped in counting streams whose listeners fill in byte counts, and input completion inserts
 * the event through HttpManager. Failures go through error or errorFromException, which stamp the
 * end time and insert the event with the exception; the request parameters captured from the
 * output stream are attached only to POST transactions.
 */
package com.ixnodor.agent.app.mobile.http.urlconnection;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.CountingInputStream;
import com.ixnodor.agent.app.mobile.http.CountingOutputStream;
import com.ixnodor.agent.app.mobile.http.FinishEvent;
import com.ixnodor.agent.app.mobile.http.FinishListener;
import com.ixnodor.agent.app.mobile.http.HttpHeaderUtil;
import com.ixnodor.agent.app.mobile.http.HttpIPUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.CWUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public class HttpsUrlConnectionDelegate extends HttpsURLConnection {

    /**
     * The wrapped connection. Setters and getters go here, so the caller's settings reach the
     * connection that actually sends the request, not the state inherited from super(url).
     */
    private HttpsURLConnection real;
    /**
     * Obtained once in the constructor and written back onto the transaction each time
     * getHttpTransaction runs.
     */
    private String reqId;
    /**
     * Initialised at declaration, so every method sees a non-null transaction unless it is
     * reassigned.
     */
    private HttpTransaction httpTransaction = new HttpTransaction();
    /**
     * Starts empty and is filled only by the output stream's completion listener when collection
     * flag 10 is on. A POST recorded before that, or with the flag off, carries an empty body.
     */
    private String httpParams = "";

    public HttpsUrlConnectionDelegate(HttpsURLConnection connection) {
        super(connection.getURL());
        real = connection;
        // Must run before the header call below, which sends reqId out with the request.
        reqId = HttpUtil.getIxnodorInfo(httpTransaction);
        CLog.i("HttpsUrlConnection init.");
        //初始化状态
        httpTransaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());
        //当前页面名称赋值
        httpTransaction.setViewName(ViewManager.getCurrViewName());
        //当前事件名称赋值
        httpTransaction.setEventName(ViewManager.getCurrEventName());
        // Headers are written on the wrapped connection while it is still unconnected, because
        // URLConnection rejects request property changes once connected.
        HttpHeaderUtil.setHttpRequestHeaders(real, connection.getURL().toString(), reqId, httpTransaction);
    }

    @Override
    public String getCipherSuite() {
        return real.getCipherSuite();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return real.getLocalCertificates();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        // The failure is recorded as a transaction event and then rethrown unchanged, so the
        // caller sees the same exception.
        try {
            return real.getServerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        real.addRequestProperty(field, newValue);
    }

    @Override
    public void disconnect() {
        // Stamps the end time, and for codes of 400 or more reads the error body, before closing.
        // No event is inserted here.
        if (httpTransaction != null) {
            addTransactionAndErrorData(httpTransaction);
        }
        real.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return real.usingProxy();
    }

    @Override
    public void connect() throws IOException {
        // Request data is refreshed before connecting so the transaction reflects the method and
        // properties set so far.
        getHttpTransaction();
        try {
            real.connect();
            // The server address is checked only after a successful connect; a failed connect goes
            // to error and is rethrown.
            HttpIPUtil.checkServerIP(real, httpTransaction);
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public boolean getAllowUserInteraction() {
        return real.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return real.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        getHttpTransaction();
        Object content = null;
        try {
            content = real.getContent();
        } catch (IOException e) {
            error(e);
            throw e;
        }

        // Unlike the other getters, this one also finishes the transaction: it sets the receive
        // size, stamps the end, and inserts the event.
        checkResponse();
        HttpTransaction httpTransaction = getHttpTransaction();
        int responseLength = real.getContentLength();
        //此处需要兼容部分请求头中无content-length属性，导致内部的contentLength为-1
        if (responseLength >= 0) {
            //设置reciever数据大小
            httpTransaction.setReceiveBytes(responseLength);
        }
        addTransactionAndErrorData(httpTransaction);
        HttpManager.insertHttpEvent(httpTransaction, null);
        return content;
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        // This overload refreshes response data but inserts no event, unlike getContent().
        getHttpTransaction();

        Object content = null;
        try {
            content = real.getContent(types);
        } catch (IOException e) {
            error(e);
            throw e;
        }
        checkResponse();
        return content;
    }

    @Override
    public String getContentEncoding() {
        // Same wrap pattern as the other header getters: refresh request data, forward the call,
        // record response data.
        getHttpTransaction();
        String contentEncoding = real.getContentEncoding();
        checkResponse();
        return contentEncoding;
    }

    @Override
    public int getContentLength() {
        getHttpTransaction();
        int contentLength = real.getContentLength();
        checkResponse();
        return contentLength;
    }

    @Override
    public String getContentType() {
        getHttpTransaction();

        String contentType = real.getContentType();
        checkResponse();
        return contentType;
    }

    @Override
    public long getDate() {
        getHttpTransaction();
        long date = real.getDate();
        checkResponse();
        return date;
    }

    @Override
    public InputStream getErrorStream() {
        getHttpTransaction();
        // Stays 0 when reading the code throws; that 0 is then passed to the counting stream.
        int responseCode = 0;
        try {
            responseCode = real.getResponseCode();
        } catch (Exception e) {
        }
        try {
            // If building the counting wrapper throws for any reason, the raw error stream is
            // returned so the caller still gets the body.
            return new CountingInputStream(real.getErrorStream(), true, responseCode);
        } catch (Exception e) {
            return real.getErrorStream();
        }
    }

    @Override
    public long getHeaderFieldDate(String name, long Default) {
        getHttpTransaction();
        long date = real.getHeaderFieldDate(name, Default);
        checkResponse();
        return date;
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return real.getInstanceFollowRedirects();
    }

    @Override
    public Permission getPermission() throws IOException {
        return real.getPermission();
    }

    @Override
    public String getRequestMethod() {
        return real.getRequestMethod();
    }

    @Override
    public int getResponseCode() throws IOException {
        getHttpTransaction();
        int responseCode = 0;
        try {
            responseCode = real.getResponseCode();
            HttpIPUtil.checkServerIP(real, httpTransaction);
            // For codes that CWUtil.isHttpError flags, the response headers and the caller's stack
            // are captured on the transaction.
            if (CWUtil.isHttpError(responseCode)) {
                setErrorData(real);
            }
        } catch (IOException e) {
            // Uses errorFromException rather than error: calling getResponseCode again here would
            // just throw again, so the code is derived from the exception instead.
            errorFromException(e);
            throw e;
        }
        checkResponse();
        return responseCode;
    }

    /**
     * Replaces the recorded response headers with the current ones. Each value list is turned into
     * text with its brackets stripped; for example, [gzip, br] becomes "gzip, br". An empty header
     * map leaves the earlier headers in place. Exceptions are swallowed so recording never
     * disturbs the caller.
     */
    private void setErrorData(HttpsURLConnection httpUrlConnection) {
        try {
            Map<String, List<String>> headers = httpUrlConnection.getHeaderFields();
            //清空已有的response header属性后重新写入
            if (!headers.isEmpty()) {
                // Clearing first keeps headers from an earlier inspection from mixing with these.
                httpTransaction.getResponseHeaders().clear();
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    String values = entry.getValue().toString();
                    if (values.startsWith("[")) {
                        values = values.substring(1);
                    }
                    if (values.endsWith("]")) {
                        values = values.substring(0, values.length() - 1);
                    }
                    httpTransaction.addResponseHeader(entry.getKey(), values);
                }
            }
            //报错线程堆栈赋值
            httpTransaction.setThreadStack(Thread.currentThread().getStackTrace());
        } catch (Exception e) {

        }

    }

    @Override
    public String getResponseMessage() throws IOException {
        getHttpTransaction();
        String responseMessage = null;
        try {
            // The server address is checked after the message is read, the same as for the
            // response code.
            responseMessage = real.getResponseMessage();
            HttpIPUtil.checkServerIP(real, httpTransaction);
        } catch (IOException e) {
            error(e);
            throw e;
        }
        checkResponse();
        return responseMessage;
    }

    @Override
    public void setChunkedStreamingMode(int chunklen) {
        real.setChunkedStreamingMode(chunklen);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        real.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        real.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        // An unsupported method is recorded as a failed transaction before the ProtocolException
        // is rethrown.
        try {
            real.setRequestMethod(method);
        } catch (ProtocolException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public boolean getDefaultUseCaches() {
        return real.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return real.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return real.getDoOutput();
    }

    @Override
    public long getExpiration() {
        getHttpTransaction();
        long expiration = real.getExpiration();
        checkResponse();
        return expiration;
    }

    @Override
    public String getHeaderField(int n) {
        getHttpTransaction();
        String headerField = real.getHeaderField(n);
        checkResponse();
        return headerField;
    }

    @Override
    public String getHeaderField(String key) {
        getHttpTransaction();
        String headerField = real.getHeaderField(key);
        checkResponse();
        return headerField;
    }

    @Override
    public int getHeaderFieldInt(String name, int Default) {
        getHttpTransaction();
        int headerFieldInt = real.getHeaderFieldInt(name, Default);
        checkResponse();
        return headerFieldInt;
    }

    @Override
    public String getHeaderFieldKey(int n) {
        getHttpTransaction();
        String headerFieldKey = real.getHeaderFieldKey(n);
        checkResponse();
        return headerFieldKey;
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        getHttpTransaction();
        Map<String, List<String>> headerFields = real.getHeaderFields();
        checkResponse();
        return headerFields;
    }

    @Override
    public long getIfModifiedSince() {
        getHttpTransaction();
        long ifModifiedSince = real.getIfModifiedSince();
        checkResponse();
        return ifModifiedSince;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // The returned stream finishes the transaction itself through its listener. Nothing is
        // inserted here on success.
        final HttpTransaction transactionState = getHttpTransaction();

        CountingInputStream inputStream;
        int responseCode = 0;
        try {
            try {
                // A failure here is ignored and leaves the code at 0; the getInputStream call
                // below surfaces any real connection error.
                responseCode = real.getResponseCode();
            } catch (Exception e) {
            }
            // Content length is -1 when the header is absent; the counting stream is given it
            // along with the code.
            inputStream = new CountingInputStream(real.getInputStream(), real.getContentLength(), responseCode);
            HttpIPUtil.checkServerIP(real, httpTransaction);
            // Response data is recorded before the caller reads, so headers are on the transaction
            // even if the stream is never finished.
            HttpUtil.inspectAndInstrumentResponse(transactionState, real);
        } catch (IOException e) {
            error(e);
            throw e;
        }

        inputStream.addStreamCompleteListener(new FinishListener() {
            @Override
            public void streamError(FinishEvent event) {
                transactionState.setReceiveBytes(event.getBytes());
                error(event.getException());
            }

            @Override
            public void streamComplete(FinishEvent event) {
                long contentLength = real.getContentLength();
                long byteCount = event.getBytes();

                // The declared length wins when present. For example, a header of 1200 with 1180
                // bytes counted records 1200, while a missing header (-1) records 1180.
                long countedBytes = (contentLength < 0) ? byteCount : contentLength;
                transactionState.setReceiveBytes(countedBytes);
                transactionState.setResponseBody(event.getResponseBody());
                // Stamps the end time at the end of reading, before the event is inserted.
                addTransactionAndErrorData(transactionState);
                //写入输入流后，再写入Body
                if(transactionState.getHttpMethod()!=null && transactionState.getHttpMethod().toUpperCase().equals("POST")){
                    transactionState.setHttpBody(httpParams);
                }
                HttpManager.insertHttpEvent(transactionState, null);
            }
        });

        return inputStream;
    }

    @Override
    public long getLastModified() {
        getHttpTransaction();
        long lastModified = real.getLastModified();
        checkResponse();
        return lastModified;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // The stream counts bytes written; its listener sets the send size but inserts no event,
        // which is left to input completion or an error.
        final HttpTransaction transactionState = getHttpTransaction();

        CountingOutputStream outputStream;
        try {
            outputStream = new CountingOutputStream(real.getOutputStream());
            HttpIPUtil.checkServerIP(real, httpTransaction);
        } catch (IOException e) {
            error(e);
            throw e;
        }

        outputStream.addStreamCompleteListener(new FinishListener() {
            @Override
            public void streamError(FinishEvent event) {
                transactionState.setSendBytes(event.getBytes());
                error(event.getException());
            }

            @Override
            public void streamComplete(FinishEvent event) {
                // An explicit content-length request property is preferred over the counted bytes.
                String contentLengthString = real.getRequestProperty("content-length");

                long contentLength = event.getBytes();

                if (contentLengthString != null) {
                    try {
                        // An unparsable value such as "abc" falls back to the counted bytes.
                        contentLength = Long.parseLong(contentLengthString);
                    } catch (NumberFormatException e) {
                        // will use counted bytes
                    }
                }
                // 检查是否收集body信息
                if (ConfigModel.getInstance().isCollect(10)) {
                    // The one-argument URLEncoder.encode uses the platform default charset.
                    httpParams = URLEncoder.encode(event.getParams());
                }
                transactionState.setSendBytes(contentLength);
            }
        });

        return outputStream;
    }

    @Override
    public int getReadTimeout() {
        return real.getReadTimeout();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return real.getRequestProperties();
    }

    @Override
    public String getRequestProperty(String field) {
        return real.getRequestProperty(field);
    }

    @Override
    public URL getURL() {
        return real.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return real.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        real.setAllowUserInteraction(newValue);
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        real.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(boolean newValue) {
        real.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(boolean newValue) {
        real.setDoInput(newValue);
    }

    @Override
    public void setDoOutput(boolean newValue) {
        real.setDoOutput(newValue);
    }

    @Override
    public void setIfModifiedSince(long newValue) {
        real.setIfModifiedSince(newValue);
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        real.setReadTimeout(timeoutMillis);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        real.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(boolean newValue) {
        real.setUseCaches(newValue);
    }

    @Override
    public String toString() {
        return real.toString();
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return real.getPeerPrincipal();
    }

    @Override
    public Principal getLocalPrincipal() {
        return real.getLocalPrincipal();
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier v) {
        real.setHostnameVerifier(v);

    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return real.getHostnameVerifier();
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory sf) {
        real.setSSLSocketFactory(sf);
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return real.getSSLSocketFactory();
    }

    private void checkResponse() {
        // getHttpTransaction runs first, so request data is refreshed before response data is
        // read.
        HttpTransaction transactionState = getHttpTransaction();
        HttpUtil.inspectAndInstrumentResponse(transactionState, real);
    }

    /**
     * Runs at the start of nearly every instrumented method and repeats the request inspection on
     * each call.
     */
    private HttpTransaction getHttpTransaction() {
        if (httpTransaction != null) {
            httpTransaction.setIxnodorRequestInfo(reqId);
            HttpUtil.inspectAndInstrument(httpTransaction, real);
        }
        return httpTransaction;
    }

    /**
     * Records a failed transaction: it tries the real response code, records response data, stamps
     * the end time, attaches the POST body, then inserts the event together with the exception.
     */
    private void error(Exception e) {
        HttpTransaction transactionState = getHttpTransaction();

        try {
            // If reading the code throws, the transaction keeps whatever code it already had.
            transactionState.setHttpCode(real.getResponseCode());
        } catch (IOException are) {
            // we only care about the server's response code, we dont' care if it is an error.
        }
        HttpUtil.inspectAndInstrumentResponse(transactionState, real);

        //设置结束时间
        transactionState.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
        if(transactionState.getHttpMethod()!=null && transactionState.getHttpMethod().toUpperCase().equals("POST")){
            transactionState.setHttpBody(httpParams);
        }
        HttpManager.insertHttpEvent(transactionState, e);
    }

    /**
     * Used where querying the connection again would throw again, so the code comes from the
     * exception through HttpUtil.
     */
    private void errorFromException(Exception e) {
        HttpTransaction transactionState = getHttpTransaction();
        HttpUtil.setErrorCodeFromException(transactionState, e);
        HttpUtil.inspectAndInstrumentResponse(transactionState, real);
        //设置结束时间
        transactionState.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
        if(transactionState.getHttpMethod()!=null && transactionState.getHttpMethod().toUpperCase().equals("POST")){
            transactionState.setHttpBody(httpParams);
        }
        HttpManager.insertHttpEvent(transactionState, e);
    }

    /**
     * Stamps the end time. For codes of 400 or more it also reads the error body through
     * getErrorStream and builds content type and length attributes locally.
     */
    private void addTransactionAndErrorData(HttpTransaction httpTransaction) {
        httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
        // For example, 404 enters this branch and 302 does not.
        if (httpTransaction.getHttpCode() >= 400L) {
            StringBuilder sb = new StringBuilder();
            try {
                // getErrorStream wraps the body in a CountingInputStream, whose buffer is read
                // back as text; any failure leaves the text empty.
                InputStream in = getErrorStream();
                if (in instanceof CountingInputStream) {
                    CountingInputStream countingInputStream = (CountingInputStream) in;
                    sb.append(countingInputStream.getBufferAsString());
                }
            } catch (Exception e) {
            }
            Map<String, String> attributes = new TreeMap<String, String>();
            String contentType = real.getContentType();
            if (contentType != null && !"".equals(contentType)) {
                attributes.put("content_type", contentType);
            }
            attributes.put("content_length", httpTransaction.getReceiveBytes() + "");
        }
    }
}

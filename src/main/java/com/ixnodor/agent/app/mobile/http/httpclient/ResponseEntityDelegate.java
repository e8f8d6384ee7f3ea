/*
 * Wraps a response entity so that reading or writing the body is measured and recorded on an
 * HttpTransaction. getContent hands out one CountingInputStream that has this object registered as
 * its finish listener. When that stream completes, streamComplete stores the body and byte count;
 * when it fails, streamError stores the error and the bytes counted so far. writeTo counts bytes
 * through a CountingOutputStream instead. Both successful paths end in addTransactionAndErrorData,
 * which stamps the end time and, for status 400 or above, gathers the buffered body.
 */
package com.ixnodor.agent.app.mobile.http.httpclient;

import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.CountingInputStream;
import com.ixnodor.agent.app.mobile.http.CountingOutputStream;
import com.ixnodor.agent.app.mobile.http.FinishEvent;
import com.ixnodor.agent.app.mobile.http.FinishListener;
import com.ixnodor.agent.app.mobile.http.FinishListenerSource;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.message.AbstractHttpMessage;

public final class ResponseEntityDelegate implements HttpEntity, FinishListener {
    private final HttpEntity impl;
    private final HttpTransaction httpTransaction;
    /**
     * Created by the first getContent call and reused afterwards, so every reader shares one
     * counting stream and one listener registration.
     */
    private CountingInputStream contentStream;
    /**
     * Length taken from the response header; when it is negative, the counted bytes are stored
     * instead.
     */
    private final long contentLengthFromHeader;
    private int code;

    public ResponseEntityDelegate(HttpEntity implementation, HttpTransaction requestLifecycle, long contentLengthFromHeader, int code) {
        this.impl = implementation;
        this.httpTransaction = requestLifecycle;
        this.contentLengthFromHeader = contentLengthFromHeader;
        this.code = code;
    }

    public void consumeContent() throws IOException {
        try {
            this.impl.consumeContent();
        } catch (IOException e) {
            this.handleException(e);
            throw e;
        }
    }

    /**
     * Repeated calls return the same stream, so the byte count is not split across several
     * streams.
     */
    public InputStream getContent() throws IOException, IllegalStateException {
        if (this.contentStream != null) {
            return this.contentStream;
        } else {
            try {
                // If impl is an AbstractHttpMessage, its last Transfer-Encoding header decides:
                // "chunked", in any case, means chunked. If impl is an HttpEntityWrapper, its
                // isChunked answer is used. Any other entity is treated as not chunked.
                boolean notChunked = true;
                if (this.impl instanceof AbstractHttpMessage) {
                    Header lastHeader = ((AbstractHttpMessage)this.impl).getLastHeader("Transfer-Encoding");
                    if (lastHeader != null && "chunked".equalsIgnoreCase(lastHeader.getValue())) {
                        notChunked = false;
                    }
                } else if (this.impl instanceof HttpEntityWrapper) {
                    notChunked = !((HttpEntityWrapper)this.impl).isChunked();
                }

                this.contentStream = new CountingInputStream(this.impl.getContent(), notChunked, code);
                // This registration is what makes streamComplete or streamError run when the
                // reader finishes or fails.
                this.contentStream.addStreamCompleteListener(this);
                return this.contentStream;
            } catch (IOException e) {
                this.handleException(e);
                throw e;
            }
        }
    }

    /**
     * The metadata getters below delegate unchanged to the wrapped entity.
     */
    public Header getContentEncoding() {
        return this.impl.getContentEncoding();
    }

    public long getContentLength() {
        return this.impl.getContentLength();
    }

    public Header getContentType() {
        return this.impl.getContentType();
    }

    public boolean isChunked() {
        return this.impl.isChunked();
    }

    public boolean isRepeatable() {
        return this.impl.isRepeatable();
    }

    public boolean isStreaming() {
        return this.impl.isStreaming();
    }

    /**
     * Counts bytes as impl writes them, and on failure stores the count so far along with the
     * error. For example, a header length of -1 with 512 bytes written records 512, while a header
     * length of 300 records 300 whatever was counted.
     */
    public void writeTo(OutputStream outputstream) throws IOException {
        CountingOutputStream wrapper = new CountingOutputStream(outputstream);

        try {
            this.impl.writeTo(wrapper);
        } catch (IOException e) {
            this.handleException(e, wrapper.getCount());
            e.printStackTrace();
            throw e;
        }

        if (this.contentLengthFromHeader >= 0L) {
            this.httpTransaction.setReceiveBytes(this.contentLengthFromHeader);
        } else {
            this.httpTransaction.setReceiveBytes(wrapper.getCount());
        }

        this.addTransactionAndErrorData(this.httpTransaction);
    }

    public void streamComplete(FinishEvent finishEvent) {
        ((FinishListenerSource)finishEvent.getSource()).removeStreamCompleteListener(this);
        this.httpTransaction.setResponseBody(finishEvent.getResponseBody());
        if (this.contentLengthFromHeader >= 0L) {
            this.httpTransaction.setReceiveBytes(this.contentLengthFromHeader);
        } else {
            this.httpTransaction.setReceiveBytes(finishEvent.getBytes());
        }

        this.addTransactionAndErrorData(this.httpTransaction);
    }

    public void streamError(FinishEvent finishEvent) {
        ((FinishListenerSource)finishEvent.getSource()).removeStreamCompleteListener(this);
        // Unlike streamComplete, the header length is ignored here, and the counted bytes are
        // stored as they stand.
        HttpUtil.setErrorCodeFromException(this.httpTransaction, finishEvent.getException());
        this.httpTransaction.setReceiveBytes(finishEvent.getBytes());
    }

    /**
     * Stamps the end time. For HTTP codes of 400 and above, it also replaces the stored response
     * body with whatever the counting stream buffered, and collects the content type and length
     * into a sorted map.
     */
    private void addTransactionAndErrorData(HttpTransaction httpTransaction) {
        httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
        if (httpTransaction.getHttpCode() >= 400L) {
            StringBuilder body = new StringBuilder();

            // getContent returns the cached stream when one exists, so this reads that stream's
            // buffer; any failure leaves an empty body string on the transaction.
            try {
                InputStream content = this.getContent();
                if (content instanceof CountingInputStream) {
                    body.append(((CountingInputStream)content).getBufferAsString());
                }
            } catch (Exception e) {
            }
            httpTransaction.setResponseBody(body.toString());

            Header contentType = this.impl.getContentType();
            TreeMap<String, String> map = new TreeMap<String, String>();
            // An absent or empty content type is left out; content_length always comes from the
            // recorded receive bytes.
            if (contentType != null && contentType.getValue() != null && !"".equals(contentType.getValue())) {
                map.put("content_type", contentType.getValue());
            }

            map.put("content_length", "" + httpTransaction.getReceiveBytes());
        }

    }

    private void handleException(Exception exception) {
        // This form passes null, so the stored byte count stays as it was.
        this.handleException(exception, null);
    }

    private void handleException(Exception exception, Long bytes) {
        HttpUtil.setErrorCodeFromException(this.httpTransaction, exception);
        if (bytes != null) {
            this.httpTransaction.setReceiveBytes(bytes);
        }

        this.httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
    }
}

package com.ixnodor.agent.app.mobile.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A response stream that counts the bytes read and tells its listeners once, at its end (the end
 * of the stream, its declared length or its close) or on an error. It keeps up to BUFFER_LIMIT bytes of the body when asked to (an error
 * stream) or when the response is an HTTP error.
 */
public class CountingInputStream extends InputStream implements FinishListenerSource {
    static final int BUFFER_LIMIT = 64 * 1024;
    private final InputStream impl;
    private final ByteArrayOutputStream buffer;
    private final long contentLength;
    private final List<FinishListener> listeners = new CopyOnWriteArrayList<FinishListener>();
    private long count = 0;
    private boolean finished = false;

    public CountingInputStream(InputStream impl, boolean enableBuffer, int responseCode) {
        this(impl, enableBuffer, -1, responseCode);
    }

    public CountingInputStream(InputStream impl, long contentLength, int responseCode) {
        this(impl, false, contentLength, responseCode);
    }

    private CountingInputStream(InputStream impl, boolean enableBuffer, long contentLength, int responseCode) {
        this.impl = impl;
        this.contentLength = contentLength;
        this.buffer = enableBuffer || responseCode >= 400 ? new ByteArrayOutputStream() : null;
    }

    @Override
    public int read() throws IOException {
        try {
            int b = impl.read();
            if (b == -1) {
                complete();
            } else {
                count++;
                keep(new byte[]{(byte) b}, 0, 1);
                completeAtLength();
            }
            return b;
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            int n = impl.read(b, off, len);
            if (n == -1) {
                complete();
            } else {
                count += n;
                keep(b, off, n);
                completeAtLength();
            }
            return n;
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public int available() throws IOException {
        return impl.available();
    }

    @Override
    public void close() throws IOException {
        try {
            impl.close();
            complete();
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    public long getCount() {
        return count;
    }

    public String getBufferAsString() {
        return buffer == null ? "" : buffer.toString();
    }

    @Override
    public void addStreamCompleteListener(FinishListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeStreamCompleteListener(FinishListener listener) {
        listeners.remove(listener);
    }

    private void keep(byte[] b, int off, int len) {
        if (buffer != null && buffer.size() < BUFFER_LIMIT) {
            buffer.write(b, off, Math.min(len, BUFFER_LIMIT - buffer.size()));
        }
    }

    private void completeAtLength() {
        if (contentLength > 0 && count >= contentLength) {
            complete();
        }
    }

    private void complete() {
        if (finished) {
            return;
        }
        finished = true;
        FinishEvent event = new FinishEvent(this, count, getBufferAsString(), null);
        for (FinishListener listener : listeners) {
            listener.streamComplete(event);
        }
    }

    private void error(IOException e) {
        if (finished) {
            return;
        }
        finished = true;
        FinishEvent event = new FinishEvent(this, count, getBufferAsString(), e);
        for (FinishListener listener : listeners) {
            listener.streamError(event);
        }
    }
}

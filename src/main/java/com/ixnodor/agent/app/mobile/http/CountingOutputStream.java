package com.ixnodor.agent.app.mobile.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A request body stream that counts the bytes written, keeps up to BUFFER_LIMIT of them (the
 * request's parameters) and tells its listeners once, on close or on an error.
 */
public class CountingOutputStream extends OutputStream implements FinishListenerSource {
    static final int BUFFER_LIMIT = 64 * 1024;
    private final OutputStream impl;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final List<FinishListener> listeners = new CopyOnWriteArrayList<FinishListener>();
    private long count = 0;
    private boolean finished = false;

    public CountingOutputStream(OutputStream impl) {
        this.impl = impl;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        try {
            impl.write(b, off, len);
            count += len;
            if (buffer.size() < BUFFER_LIMIT) {
                buffer.write(b, off, Math.min(len, BUFFER_LIMIT - buffer.size()));
            }
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public void flush() throws IOException {
        try {
            impl.flush();
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            impl.close();
            if (!finished) {
                finished = true;
                FinishEvent event = new FinishEvent(this, count, buffer.toString(), null);
                for (FinishListener listener : listeners) {
                    listener.streamComplete(event);
                }
            }
        } catch (IOException e) {
            error(e);
            throw e;
        }
    }

    public long getCount() {
        return count;
    }

    @Override
    public void addStreamCompleteListener(FinishListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeStreamCompleteListener(FinishListener listener) {
        listeners.remove(listener);
    }

    private void error(IOException e) {
        if (finished) {
            return;
        }
        finished = true;
        FinishEvent event = new FinishEvent(this, count, buffer.toString(), e);
        for (FinishListener listener : listeners) {
            listener.streamError(event);
        }
    }
}

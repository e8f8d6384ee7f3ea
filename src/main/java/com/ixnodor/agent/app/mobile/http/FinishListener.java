package com.ixnodor.agent.app.mobile.http;

/**
 * Told when a counted stream ends: at its end (or close), or on an I/O error.
 */
public interface FinishListener {
    void streamComplete(FinishEvent event);

    void streamError(FinishEvent event);
}

package com.ixnodor.agent.app.mobile.http;

/**
 * A counted stream that FinishListeners can follow.
 */
public interface FinishListenerSource {
    void addStreamCompleteListener(FinishListener listener);

    void removeStreamCompleteListener(FinishListener listener);
}

package com.ixnodor.agent.app.mobile.h5.x5webview;

/**
 * Shared state of the X5 client: isHandInject is true once the probe has been injected by hand
 * into the current page, so the client does not inject it again.
 */
public class CWX5Utils {
    public static volatile boolean isHandInject = false;
}

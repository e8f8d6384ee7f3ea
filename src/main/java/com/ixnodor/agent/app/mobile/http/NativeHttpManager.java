package com.ixnodor.agent.app.mobile.http;

/**
 * Whether the IxnodorHttp library (the native HTTP hook) is loaded; CWSDK sets it at class load.
 */
public class NativeHttpManager {
    private static volatile boolean nativeHttpLoaded = false;

    public static void setNativeHttpLoaded(boolean loaded) {
        nativeHttpLoaded = loaded;
    }

    public static boolean isNativeHttpLoaded() {
        return nativeHttpLoaded;
    }
}

package com.ixnodor.agent.app.mobile.http;

import android.content.Context;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.view.ViewManager;

/**
 * Java side of the native HTTP hook: httpInit starts the IxnodorHttp library when it is loaded,
 * and the library reports each request it saw through onNativeHttp, which records it like the
 * Java clients' requests.
 */
public class NativeHttpHandler {
    private static volatile boolean inited = false;

    public static synchronized void httpInit(Context context) {
        if (!NativeHttpManager.isNativeHttpLoaded() || inited) {
            return;
        }
        try {
            nativeInit();
            inited = true;
        } catch (Throwable e) {
            CLog.e("NativeHttp init Error = ", e);
        }
    }

    /**
     * One request seen by the library; times in ms on the device clock, error null on success.
     */
    public static void onNativeHttp(String url, String method, int httpCode, long startTime, long endTime,
                                    long sendBytes, long receiveBytes, String error) {
        HttpTransaction transaction = new HttpTransaction();
        transaction.setUrl(url);
        transaction.setHttpMethod(method);
        transaction.setHttpCode(httpCode);
        transaction.setStartTime(startTime);
        transaction.setEndTime(endTime);
        transaction.setSendBytes(sendBytes);
        transaction.setReceiveBytes(receiveBytes);
        transaction.setViewName(ViewManager.getCurrViewName());
        transaction.setEventName(ViewManager.getCurrEventName());
        HttpManager.insertHttpEvent(transaction, error == null ? null : new Exception(error));
    }

    private static native void nativeInit();
}

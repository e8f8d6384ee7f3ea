/*
 * Helpers for the socket wrappers: mapping a connect exception to a numeric error code plus a
 * flattened stack trace on the bean, reading lookup times from SocketProcessor.DNSMap, and
 * converting nanosecond spans to milliseconds.
 */
package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.mobile.bean.MSocketBean;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.UnsupportedAddressTypeException;

public class SocketUtil {

    public static String printStackTrace(Exception e) {
        StringBuffer sbException = new StringBuffer();
        StackTraceElement[] stackArray = e.getStackTrace();
        // The result is one line, with "||" after the exception text and after each frame.
        sbException.append(e.toString() + "||");
        for (int i = 0; i < stackArray.length; i++) {
            sbException.append(" at " + stackArray[i].toString() + "||");
        }
        return sbException.toString();
    }



    public static MSocketBean socketErrorEnum(MSocketBean socketBean, Exception e) {
        // ConnectException and NoRouteToHostException are SocketExceptions, so they must be tested
        // before the SocketException branch or they would get 20000.
        if (e instanceof UnknownHostException || e instanceof UnresolvedAddressException || e instanceof UnsupportedAddressTypeException)
            socketBean.setErrorCode(10014);
        else if (e instanceof ProtocolException)
            socketBean.setErrorCode(10041);
        else if (e instanceof ConnectException || e instanceof NoRouteToHostException )
            socketBean.setErrorCode(10050);
        else if (e instanceof NotYetConnectedException)
            socketBean.setErrorCode(10057);
        else if (e instanceof ClosedChannelException)
            socketBean.setErrorCode(10058);
        else if (e instanceof SocketTimeoutException)
            socketBean.setErrorCode(10060);
        else if (e instanceof SocketException)
            socketBean.setErrorCode(20000);
        else
            socketBean.setErrorCode(20001);
        socketBean.setExceptionInfo(printStackTrace(e));
        return socketBean;
    }

    /**
     * Reads the same map as SocketProcessor.getDuration and returns 0 when the key is absent.
     */
    public static float getDuration(String key) {
        float dnsTime = 0;
        if (SocketProcessor.DNSMap.get(key) != null) {
            dnsTime = SocketProcessor.DNSMap.get(key);
        }
        return dnsTime;
    }

    public static float countDurationNanoToMilli(long startNano, long endNano) {
        // Integer division first truncates to whole microseconds: 2,345,678 ns becomes 2345 and
        // then 2.345 ms.
        return (endNano - startNano) / 1000 / 1000f;
    }

}

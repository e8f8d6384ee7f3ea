package com.ixnodor.agent.app.mobile.http;

import com.ixnodor.agent.app.mobile.bean.HttpTransaction;

import java.net.InetAddress;
import java.net.URL;

/**
 * The server's IP address of a request, from its host; looked up once per transaction.
 */
public class HttpIPUtil {

    /**
     * connection is the monitored client's connection or call; the host is the transaction's URL.
     */
    public static void checkServerIP(Object connection, HttpTransaction transaction) {
        if (transaction == null || !"".equals(transaction.getServerIp())) {
            return;
        }
        try {
            String host = new URL(transaction.getUrl()).getHost();
            transaction.setServerIp(InetAddress.getByName(host).getHostAddress());
        } catch (Exception e) {
            // no address: left empty
        }
    }
}

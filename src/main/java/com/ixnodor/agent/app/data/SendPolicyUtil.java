package com.ixnodor.agent.app.data;

/**
 * How a record leaves the device: 1 stored, then uploaded in batches by DataSendWorker; 2 sent
 * at once on the thread pool (DataSendImpl.directSend). The agent stores and batches.
 */
public class SendPolicyUtil {
    private static final int STORE_THEN_SEND = 1;

    public static int getSendPolicyType() {
        return STORE_THEN_SEND;
    }
}

package com.ixnodor.agent.app.mobile.bean;

import java.net.SocketAddress;

/**
 * The state NIOSocketProcessor keeps for one SocketChannel: its record's socket id, its address,
 * whether a connect is still to be recorded, and the running send and receive totals.
 */
public class NIOEvent {
    public String socketID = "";
    public SocketAddress address;
    public boolean needConnect = false;
    public long sendDataTotalNum = 0;
    public float sendDataTotalTimeMilli = 0;
    public long recDataTotalNum = 0;
    public float recDataTotalTimeMilli = 0;
}

/*
 * Wraps SocketChannel open, connect, write, read and close so that each call on a monitored
 * channel also stores an MSocketBean record through DataManager, with status "0" for creation, "1"
 * for connect, "2" for send, "3" for receive and "4" for close. The shared static map ties each
 * channel to an NIOEvent holding its socket ID, remote address and running send and receive
 * totals. A channel becomes monitored once open(SocketAddress), or the no-argument open() followed
 * by connect(), has stored a socket ID in its event. Read, write and close calls on other channels
 * pass straight through, and close() removes the entry. Each wrapper first checks the collection
 * switch and, when it is off, only delegates to the channel. Failures are stored through
 * socketClientError and the original exception is rethrown.
 */
package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MSocketBean;
import com.ixnodor.agent.app.mobile.bean.NIOEvent;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 在与SocketChannel相关的操作方法中，对相应的Socket事件生成对应的事件，最终生成事件集合
 */
public final class NIOSocketProcessor {
    private static final String TAG = "NIOSocketInjector";

    // SocketChannel, NIOEvent
    public static ConcurrentHashMap<SocketChannel, NIOEvent> mNIOEventMap = new ConcurrentHashMap<>();

    /**
     * With collection on, the new channel enters the map with needConnect set and no record is
     * written, because the remote end is not known yet; a later connect() on it writes the
     * creation and connect records.
     */
    public static SocketChannel open() throws IOException {
        // When collection is off the call is a plain delegate and the channel never enters the
        // map, so later wrappers on this channel pass through as well.
        if (!ConfigModel.getInstance().isCollect(8)) {
            return SocketChannel.open();
        }
        SocketChannel result = SocketChannel.open();
        NIOEvent event = new NIOEvent();
        event.needConnect = true;
        mNIOEventMap.put(result, event);
        return result;
    }

    public static SocketChannel open(SocketAddress remoteAddress) throws IOException {
        // The wall-clock start is taken before anything else and becomes the creation start both
        // of this bean and of the separate creation record.
        long start = IxnodorTimer.getIxnodorTimeMilli();
        if (!ConfigModel.getInstance().isCollect(8)) {
            return SocketChannel.open(remoteAddress);
        }
        // This bean becomes the connect record on success or the error record on failure; either
        // way it shares a fresh socket ID with the creation record.
        MSocketBean socketBean = new MSocketBean();
        socketBean.setSockID(StringUtil.getUniqueID());
        socketBean.setStartConnectTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
        socketBean.setStartCreateTimeMilli(start);
        // The nano clock measures the open itself, while the millisecond wall clock only stamps
        // start times.
        long createStart = System.nanoTime();
        // The creation record (status "0") is inserted before the real open. A failed open
        // therefore leaves a creation record plus a connect error record under the same socket ID.
        socketCreate(socketBean.getSockID(), start);
        SocketChannel result;
        try {
            result = SocketChannel.open(remoteAddress);
        } catch (RuntimeException e) {
            // The duration is set before connectFailed, so the error record built from this bean
            // carries how long the failed open took.
            socketBean.setCreateDurationTimeMilli(SocketUtil.countDurationNanoToMilli(createStart, System.nanoTime()));
            connectFailed(socketBean, remoteAddress, e);
            throw e;
        } catch (IOException e) {
            socketBean.setCreateDurationTimeMilli(SocketUtil.countDurationNanoToMilli(createStart, System.nanoTime()));
            connectFailed(socketBean, remoteAddress, e);
            throw e;
        }
        socketBean.setCreateDurationTimeMilli(SocketUtil.countDurationNanoToMilli(createStart, System.nanoTime()));
        NIOEvent event = new NIOEvent();
        // The open has already connected this channel, so needConnect stays false and a later
        // connect() on it is delegated without a second record.
        event.needConnect = false;
        mNIOEventMap.put(result, event);
        // Fills the connect fields and stores the socket ID in the event; from here on reads,
        // writes and close on this channel are monitored.
        initConnectingEvent(result, remoteAddress, socketBean);
        // Only the connect record is inserted here, since the creation record went in before the
        // open.
        DataManager.insert(socketBean);
        return result;
    }

    /**
     * Records creation and connect only for a channel from the no-argument open(), whose event
     * still has needConnect set; any other channel, or any channel when no event exists, is
     * delegated unchanged.
     */
    public static boolean connect(SocketChannel socketChannel, SocketAddress remoteAddress) throws IOException {
        long start = IxnodorTimer.getIxnodorTimeMilli();
        if (!ConfigModel.getInstance().isCollect(8)) {
            return socketChannel.connect(remoteAddress);
        }
        NIOEvent event = mNIOEventMap.get(socketChannel);
        if (null != event && event.needConnect) {
            MSocketBean socketBean = new MSocketBean();
            socketBean.setSockID(StringUtil.getUniqueID());
            socketBean.setStartConnectTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
            socketBean.setStartCreateTimeMilli(start);
            // Unlike open(SocketAddress), the time measured here is saved as the connect duration,
            // not the creation duration.
            long createStart = System.nanoTime();
            socketCreate(socketBean.getSockID(), start);
            boolean result;
            try {
                // On a non-blocking channel connect may return false while the connection is still
                // pending; the record is written anyway and the result is returned unchanged.
                result = socketChannel.connect(remoteAddress);
            } catch (RuntimeException e) {
                socketBean.setConnectDurationTimeMilli(SocketUtil.countDurationNanoToMilli(createStart, System.nanoTime()));
                connectFailed(socketBean, remoteAddress, e);
                throw e;
            } catch (IOException e) {
                socketBean.setConnectDurationTimeMilli(SocketUtil.countDurationNanoToMilli(createStart, System.nanoTime()));
                connectFailed(socketBean, remoteAddress, e);
                throw e;
            }
            socketBean.setConnectDurationTimeMilli(SocketUtil.countDurationNanoToMilli(createStart, System.nanoTime()));
            // The socket ID reaches the event here, so reads and writes are monitored even while a
            // non-blocking connection is still pending.
            initConnectingEvent(socketChannel, remoteAddress, socketBean);
            DataManager.insert(socketBean);
            return result;
        } else {
            return socketChannel.connect(remoteAddress);
        }
    }

    /**
     * A failed open or connect is recorded as a connect record (status "1") with its error, as on
     * the Socket path, carrying the server's IP and port where the address is resolved.
     */
    private static void connectFailed(MSocketBean socketBean, SocketAddress remoteAddress, Exception e) {
        socketBean.setSocketStatus("1");
        // An unresolved address has no InetAddress, so the server IP and port are set only for a
        // resolved InetSocketAddress; other address types leave them unset.
        if (remoteAddress instanceof InetSocketAddress && !((InetSocketAddress) remoteAddress).isUnresolved()) {
            socketBean.setServerIP(((InetSocketAddress) remoteAddress).getAddress().getHostAddress());
            socketBean.setServerPort(((InetSocketAddress) remoteAddress).getPort());
        }
        socketClientError(socketBean, e);
    }

    /**
     * Writes the status "0" creation record that shares sockID with the later connect or error
     * record; any exception is printed and swallowed, so recording does not stop the open or
     * connect that follows.
     */
    private static void socketCreate(String sockID, long value) {
        try {
            if (!ConfigModel.getInstance().isCollect(8)) {
                return;
            }
            MSocketBean socketBean = new MSocketBean();
            socketBean.setSockID(sockID);
            socketBean.setSocketStatus("0");
            socketBean.setStartCreateTimeMilli(value);
            // The duration is the wall-clock gap since the wrapper started, e.g. a start of 5000
            // and a current time of 5003 give 3; it covers only the setup before this call, as the
            // open or connect has not run yet.
            long durationCreate = IxnodorTimer.getIxnodorTimeMilli() - value;
            socketBean.setCreateDurationTimeMilli(durationCreate);
            socketBean.setErrorCode(0);
            socketBean.setExceptionInfo("");
            DataManager.insert(socketBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only after a successful open or connect; it completes the bean as a status "1"
     * connect record with local and remote endpoints and DNS time, then stores the socket ID and
     * address in the channel's event.
     */
    private static void initConnectingEvent(SocketChannel socketChannel, SocketAddress remoteAddress, MSocketBean socketBean) {
        socketBean.setSocketStatus("1");
        String clientIP = socketChannel.socket().getLocalAddress().toString().replace("/", "");
        socketBean.setClientIP(clientIP);
        socketBean.setClientPort(socketChannel.socket().getLocalPort());
        // Reaching this point means the open or connect succeeded, and SocketChannel connects only
        // to an InetSocketAddress, so the cast holds.
        if (null != remoteAddress) {
            InetSocketAddress address = (InetSocketAddress) remoteAddress;
            socketBean.setServerIP(address.getAddress().getHostAddress());
            socketBean.setServerPort(address.getPort());
            // The DNS time cached for this address; an address not looked up through the hook gives 0.
            socketBean.setDNSTimeMilli(SocketUtil.getDuration(SocketProcessor.getKey(address.getAddress())));
        }
        // If the channel has no entry, the event update is skipped and the channel stays
        // unmonitored.
        NIOEvent event = mNIOEventMap.get(socketChannel);
        if (event != null) {
            event.socketID = socketBean.getSockID();
            event.address = remoteAddress;
            mNIOEventMap.remove(socketChannel);
            mNIOEventMap.put(socketChannel, event);
        }
    }


    /**
     * Sends through the channel and, on a monitored channel, stores a status "2" record for each
     * call that moved at least one byte.
     */
    public static int write(SocketChannel socketChannel, ByteBuffer src) throws IOException {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return socketChannel.write(src);
        }
        NIOEvent event = NIOSocketProcessor.mNIOEventMap.get(socketChannel);
        // An event whose socket ID is empty is treated like no event at all; only
        // initConnectingEvent fills the ID.
        if (null != event && !event.socketID.equals("")) {
            MSocketBean socketBean = new MSocketBean();
            socketBean.setSockID(event.socketID);
            socketBean.setSocketStatus("2");
            String clientIP = socketChannel.socket().getLocalAddress().toString().replace("/", "");
            socketBean.setClientIP(clientIP);
            // A channel whose connect never completed has no remote address.
            if (socketChannel.socket().getInetAddress() != null) {
                String serverIP = socketChannel.socket().getInetAddress().getHostAddress().toString();
                socketBean.setServerIP(serverIP);
            }
            socketBean.setServerPort(socketChannel.socket().getPort());
            socketBean.setSendStartTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
            long sendStart = System.nanoTime();
            int num;     //返回的数值为成功写入的字节数，可能为零
            try {
                num = socketChannel.write(src);
                // A write of 0 bytes, possible on a non-blocking channel with a full send buffer,
                // stores no record and leaves the totals unchanged.
                if (num > 0) {
                    long sendEnd = System.nanoTime();
                    CLog.i("SocketChannel Send Data Count : " + num + "B");
                    socketBean.setSendDataTimeMilli(SocketUtil.countDurationNanoToMilli(sendStart, sendEnd));
                    socketBean.setSendDataNum(num);
                    // Totals are updated before the insert so the stored bean carries running
                    // totals that include this write.
                    initSendData(socketChannel, socketBean, event);
                    DataManager.insert(socketBean);
                }
            } catch (RuntimeException e) {
                // A failed write still gets its elapsed time, and its error record is stored
                // through socketClientError before the exception reaches the caller.
                socketBean.setSendDataTimeMilli(SocketUtil.countDurationNanoToMilli(sendStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            } catch (IOException e) {
                socketBean.setSendDataTimeMilli(SocketUtil.countDurationNanoToMilli(sendStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            }
            return num;

        } else {
            return socketChannel.write(src);
        }
    }

    /**
     * Adds one send's bytes and time to the channel's running totals and copies the new totals
     * into the bean; e.g. sends of 100 and 50 bytes taking 2 ms and 1 ms give the second record
     * totals of 150 bytes and 3 ms.
     */
    public static void initSendData(SocketChannel socketChannel, MSocketBean socketBean, NIOEvent event) {
        event.sendDataTotalTimeMilli += socketBean.getSendDataTimeMilli();
        event.sendDataTotalNum += socketBean.getSendDataNum();
        socketBean.setSendDataTotalNum(event.sendDataTotalNum);
        socketBean.setSendDataTotalTimeMilli(event.sendDataTotalTimeMilli);
        mNIOEventMap.put(socketChannel, event);
    }


    /**
     * This overload and read(SocketChannel, ByteBuffer[]) are synchronized on the class. The other
     * methods are not; the shared map is a concurrent one.
     */
    public synchronized static long write(SocketChannel socketChannel, ByteBuffer[] srcs) throws IOException {
        // The class lock is held through the channel write, so a slow write here also delays
        // read(SocketChannel, ByteBuffer[]) on any channel.
        if (!ConfigModel.getInstance().isCollect(8)) {
            return socketChannel.write(srcs);
        }
        NIOEvent event = NIOSocketProcessor.mNIOEventMap.get(socketChannel);
        // Same flow as write(SocketChannel, ByteBuffer), except the long count is summed over all
        // buffers, e.g. 100 and 40 bytes from two buffers give 140.
        if (null != event && !event.socketID.equals("")) {
            MSocketBean socketBean = new MSocketBean();
            socketBean.setSockID(event.socketID);
            socketBean.setSocketStatus("2");
            String clientIP = socketChannel.socket().getLocalAddress().toString().replace("/", "");
            socketBean.setClientIP(clientIP);
            String serverIP = socketChannel.socket().getInetAddress().getHostAddress().toString();
            socketBean.setServerIP(serverIP);
            socketBean.setServerPort(socketChannel.socket().getPort());
            socketBean.setSendStartTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
            long sendStart = System.nanoTime();
            long num;//返回的数值为成功写入的字节数，可能有部分缓存写入成功，所以可能为0到整个缓存的总的capacity之间的某个值。
            try {
                num = socketChannel.write(srcs);
                if (num > 0) {
                    long sendEnd = System.nanoTime();
                    CLog.i("SocketChannel Send Data Count : " + num + "B");
                    socketBean.setSendDataTimeMilli(SocketUtil.countDurationNanoToMilli(sendStart, sendEnd));
                    socketBean.setSendDataNum(num);
                    initSendData(socketChannel, socketBean, event);
                    DataManager.insert(socketBean);
                }
            } catch (RuntimeException e) {
                socketBean.setSendDataTimeMilli(SocketUtil.countDurationNanoToMilli(sendStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            } catch (IOException e) {
                socketBean.setSendDataTimeMilli(SocketUtil.countDurationNanoToMilli(sendStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            }
            return num;

        } else {
            return socketChannel.write(srcs);
        }
    }


    /**
     * Gathering write over length buffers of srcs starting at index offset, recorded under the
     * same rules as the other write overloads.
     */
    public static long write(SocketChannel socketChannel, ByteBuffer[] srcs, int offset, int length, String threadName, String host) throws IOException {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return socketChannel.write(srcs, offset, length);
        }
        NIOEvent event = NIOSocketProcessor.mNIOEventMap.get(socketChannel);
        if (null != event && !event.socketID.equals("")) {
            MSocketBean socketBean = new MSocketBean();
            socketBean.setSockID(event.socketID);
            socketBean.setSocketStatus("2");
            String clientIP = socketChannel.socket().getLocalAddress().toString().replace("/", "");
            socketBean.setClientIP(clientIP);
            String serverIP = socketChannel.socket().getInetAddress().getHostAddress();
            socketBean.setServerIP(serverIP);
            socketBean.setServerPort(socketChannel.socket().getPort());
            socketBean.setSendStartTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
            long sendStart = System.nanoTime();
            long num;
            try {
                num = socketChannel.write(srcs, offset, length);
                if (num > 0) {
                    long sendEnd = System.nanoTime();
                    CLog.i("SocketChannel Send Data Count : " + num + "B");
                    socketBean.setSendDataTimeMilli(SocketUtil.countDurationNanoToMilli(sendStart, sendEnd));
                    socketBean.setSendDataNum(num);
                    initSendData(socketChannel, socketBean, event);
                    DataManager.insert(socketBean);
                }
            } catch (RuntimeException e) {
                socketBean.setSendDataTimeMilli(SocketUtil.countDurationNanoToMilli(sendStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            } catch (IOException e) {
                socketBean.setSendDataTimeMilli(SocketUtil.countDurationNanoToMilli(sendStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            }
            return num;

        } else {
            return socketChannel.write(srcs, offset, length);
        }
    }


    /**
     * Reads into dst and, on a monitored channel, stores a status "3" record with this read's
     * bytes and time plus the running receive totals.
     */
    public static int read(SocketChannel socketChannel, ByteBuffer dst) throws IOException {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return socketChannel.read(dst);
        }
        NIOEvent event = NIOSocketProcessor.mNIOEventMap.get(socketChannel);
        // 如果event存在而且SocketID存在，说明当前的socketChannel是被监控的
        if (null != event && !event.socketID.equals("")) {
            MSocketBean socketBean = new MSocketBean();
            socketBean.setSockID(event.socketID);
            socketBean.setSocketStatus("3");
            String clientIP = socketChannel.socket().getLocalAddress().toString().replace("/", "");
            socketBean.setClientIP(clientIP);
            String serverIP = socketChannel.socket().getInetAddress().getHostAddress().toString();
            socketBean.setServerIP(serverIP);
            socketBean.setServerPort(socketChannel.socket().getPort());
            socketBean.setRecStartTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
            long recStart = System.nanoTime();
            int num;
            try {
                num = socketChannel.read(dst);
                // Only a positive count is recorded: 0 from a non-blocking read with nothing
                // available and -1 at end of stream both leave no record and no change to the
                // totals.
                if (num > 0) {
                    long recEnd = System.nanoTime();
                    CLog.i("SocketChannel Read Data Count : " + num + "B");
                    socketBean.setRecDataTimeMilli(SocketUtil.countDurationNanoToMilli(recStart, recEnd));
                    socketBean.setRecDataNum(num);
                    initRecData(socketChannel, socketBean, event);
                    DataManager.insert(socketBean);
                }
            } catch (RuntimeException e) {
                socketBean.setRecDataTimeMilli(SocketUtil.countDurationNanoToMilli(recStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            } catch (IOException e) {
                socketBean.setRecDataTimeMilli(SocketUtil.countDurationNanoToMilli(recStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            }
            return num;

        } else {
            return socketChannel.read(dst);
        }
    }

    /**
     * Receive counterpart of initSendData; e.g. reads of 300 then 200 bytes give the second record
     * a total of 500 bytes.
     */
    public static void initRecData(SocketChannel socketChannel, MSocketBean socketBean, NIOEvent event) {
        event.recDataTotalTimeMilli += socketBean.getRecDataTimeMilli();
        event.recDataTotalNum += socketBean.getRecDataNum();
        socketBean.setRecDataTotalNum(event.recDataTotalNum);
        socketBean.setRecDataTotalTimeMilli(event.recDataTotalTimeMilli);
        mNIOEventMap.put(socketChannel, event);
    }

    /**
     * Scattering read into length buffers of dsts starting at offset, recorded under the same
     * rules as read(SocketChannel, ByteBuffer).
     */
    public static long read(SocketChannel socketChannel, ByteBuffer[] dsts, int offset, int length) throws IOException {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return socketChannel.read(dsts, offset, length);
        }
        NIOEvent event = NIOSocketProcessor.mNIOEventMap.get(socketChannel);
        if (null != event && !event.socketID.equals("")) {
            MSocketBean socketBean = new MSocketBean();
            socketBean.setSockID(event.socketID);
            socketBean.setSocketStatus("3");
            String clientIP = socketChannel.socket().getLocalAddress().toString().replace("/", "");
            socketBean.setClientIP(clientIP);
            String serverIP = socketChannel.socket().getInetAddress().getHostAddress().toString();
            socketBean.setServerIP(serverIP);
            socketBean.setServerPort(socketChannel.socket().getPort());
            socketBean.setRecStartTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
            long recStart = System.nanoTime();
            long num;
            try {
                num = socketChannel.read(dsts, offset, length);
                if (num > 0) {
                    long recEnd = System.nanoTime();
                    CLog.i("SocketChannel Read Data Count : " + num + "B");
                    socketBean.setRecDataTimeMilli(SocketUtil.countDurationNanoToMilli(recStart, recEnd));
                    socketBean.setRecDataNum(num);
                    initRecData(socketChannel, socketBean, event);
                    DataManager.insert(socketBean);
                }
            } catch (RuntimeException e) {
                socketBean.setRecDataTimeMilli(SocketUtil.countDurationNanoToMilli(recStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            } catch (IOException e) {
                socketBean.setRecDataTimeMilli(SocketUtil.countDurationNanoToMilli(recStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            }
            return num;

        } else {
            return socketChannel.read(dsts, offset, length);
        }
    }

    /**
     * The class lock is held for the whole call, including a blocking read, so a read waiting here
     * also holds up write(SocketChannel, ByteBuffer[]) on any channel.
     */
    public synchronized static long read(SocketChannel socketChannel, ByteBuffer[] dsts) throws IOException {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return socketChannel.read(dsts);
        }
        NIOEvent event = NIOSocketProcessor.mNIOEventMap.get(socketChannel);
        if (null != event && !event.socketID.equals("")) {
            MSocketBean socketBean = new MSocketBean();
            socketBean.setSockID(event.socketID);
            socketBean.setSocketStatus("3");
            String clientIP = socketChannel.socket().getLocalAddress().toString().replace("/", "");
            socketBean.setClientIP(clientIP);
            String serverIP = socketChannel.socket().getInetAddress().getHostAddress().toString();
            socketBean.setServerIP(serverIP);
            socketBean.setServerPort(socketChannel.socket().getPort());

            socketBean.setRecStartTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
            long recStart = System.nanoTime();
            long num;//返回的数值为成功读取的字节数，可能有部分缓存读取成功，所以可能为0到整个缓存的总的capacity之间的某个值。
            try {
                num = socketChannel.read(dsts);
                if (num > 0) {
                    long recEnd = System.nanoTime();
                    CLog.i("SocketChannel Read Data Count : " + num + "B");
                    socketBean.setRecDataTimeMilli(SocketUtil.countDurationNanoToMilli(recStart, recEnd));
                    socketBean.setRecDataNum(num);
                    initRecData(socketChannel, socketBean, event);
                    DataManager.insert(socketBean);
                }
            } catch (RuntimeException e) {
                socketBean.setRecDataTimeMilli(SocketUtil.countDurationNanoToMilli(recStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            } catch (IOException e) {
                socketBean.setRecDataTimeMilli(SocketUtil.countDurationNanoToMilli(recStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            }
            return num;

        } else {
            return socketChannel.read(dsts);
        }
    }

    /**
     * A close on a monitored channel writes a status "4" record with the close duration. Addresses
     * are read before closing, because after close they may no longer be available. The channel's
     * entry leaves the map.
     */
    public static void close(SocketChannel socketChannel) throws IOException {
        // With collection off the channel is only closed and any map entry it has is left in
        // place.
        if (!ConfigModel.getInstance().isCollect(8)) {
            socketChannel.close();
            return;
        }
        MSocketBean socketBean = new MSocketBean();
        // The entry is removed before closing, so it leaves the map even when close throws or the
        // channel was never connected; a second close finds no event and only delegates.
        NIOEvent event = NIOSocketProcessor.mNIOEventMap.remove(socketChannel);
        if (null != event && !event.socketID.equals("")) {
            socketBean.setSockID(event.socketID);
            socketBean.setSocketStatus("4");
            String clientIP = socketChannel.socket().getLocalAddress().toString().replace("/", "");
            socketBean.setClientIP(clientIP);
            String serverIP = socketChannel.socket().getInetAddress().getHostAddress().toString();
            socketBean.setServerIP(serverIP);
            socketBean.setServerPort(socketChannel.socket().getPort());
            // The close is stamped as the end of the connection, and its duration is measured
            // around close() alone.
            socketBean.setEndConnectTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
            long endConnectStart = System.nanoTime();
            try {
                socketChannel.close();
                socketBean.setEndConnectDurationTimeMilli(SocketUtil.countDurationNanoToMilli(endConnectStart, System.nanoTime()));
            } catch (RuntimeException e) {
                socketBean.setEndConnectDurationTimeMilli(SocketUtil.countDurationNanoToMilli(endConnectStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            } catch (IOException e) {
                socketBean.setEndConnectDurationTimeMilli(SocketUtil.countDurationNanoToMilli(endConnectStart, System.nanoTime()));
                socketClientError(socketBean, e);
                throw e;
            }
            // The close record is inserted only after a successful close; on failure the error
            // record stored above takes its place.
            DataManager.insert(socketBean);
        } else {
            // Channels that were never monitored, or that were already closed through this
            // wrapper, are just closed.
            socketChannel.close();
        }
    }


    /**
     * Stores the error record that SocketUtil.socketErrorEnum builds from the bean and exception,
     * and ignores a null bean; it repeats the collection check, so a direct call with collection
     * off stores nothing.
     */
    public static void socketClientError(MSocketBean mSocketBean, Exception exception) {
        if (!ConfigModel.getInstance().isCollect(8)){
            return;
        }
        if (null != mSocketBean) {
            DataManager.insert(SocketUtil.socketErrorEnum(mSocketBean, exception));
        }
    }
}

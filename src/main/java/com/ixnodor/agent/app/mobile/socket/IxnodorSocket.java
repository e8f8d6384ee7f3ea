/*
 * Wraps a plain TCP Socket so that, while ConfigModel's collection switch 8 is on, connects,
 * failed connects and closes are written to DataManager through one MSocketBean kept per socket.
 * The timed connect overload drives the sequence. It stamps the start time, records a create event
 * and connects. It then records either the connected endpoints with their durations, or the
 * failure before rethrowing. close times the underlying close and records a close event, and the
 * stream getters wrap the real streams with this socket's id and addresses once a bean exists. The
 * recording methods catch and print their own exceptions, so a collection error does not stop
 * connect or close.
 */
package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.bean.MSocketBean;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.nio.channels.SocketChannel;

public class IxnodorSocket extends Socket {
    private String className = "";
    private String methodName = "";
    private long startConnectTime = 0;//connect开始时间
    /**
     * Each socket keeps its own id and bean, set by its connect; they have no initializer, as the
     * Socket constructors that take an address connect before this class's initializers run.
     */
    private String socketId;
    /**
     * Built by the first recording method that runs while switch 8 is on, then changed in place
     * and inserted again for each later event of this socket.
     */
    private MSocketBean socketBean;
    private float mConnectDurationTime = 0;//建立连接消耗的时间
    private float mCloseDurationTime = 0;//关闭连接时消耗的时间

    public IxnodorSocket() {
        super();
    }

    public IxnodorSocket(String host, int port) throws IOException {
        super(host, port);
    }

    public IxnodorSocket(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        super(host, port, localAddr, localPort);
    }

    @Deprecated
    public IxnodorSocket(String host, int port, boolean stream) throws IOException {
        super(host, port, stream);
    }

    public IxnodorSocket(InetAddress host, int port) throws IOException {
        super(host, port);
    }

    public IxnodorSocket(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
        super(address, port, localAddr, localPort);
    }

    @Deprecated
    public IxnodorSocket(InetAddress host, int port, boolean stream) throws IOException {
        super(host, port, stream);
    }

    public IxnodorSocket(Proxy proxy) {
        super(proxy);
    }

    protected IxnodorSocket(SocketImpl impl) throws SocketException {
        super(impl);
    }

    @Override
    public void connect(SocketAddress remoteAddr) throws IOException {
        // Socket.connect(SocketAddress) runs the timed overload below, which records the create,
        // the connect and a failed connect once.
        super.connect(remoteAddr);
    }

    @Override
    public void connect(SocketAddress remoteAddr, int timeout) throws IOException {
        // Read from IxnodorTimer's millisecond clock; it is the connect start written to the beans
        // and the end point of the create duration in socketCreate.
        startConnectTime = IxnodorTimer.getIxnodorTimeMilli();

        // socketCreate runs before the nano start is taken, so the time it spends on the create
        // event is not counted in the connect duration.
        socketCreate();
        long startConnectTimeNano = System.nanoTime();
        try {
            // Timeouts and refusals surface here as IOException and go to the catch below;
            // socketCreate cannot throw into this block, as it catches its own errors.
            super.connect(remoteAddr, timeout);
            // Duration is measured before socketConnect runs, so the bean work there is not
            // counted as connect time.
            mConnectDurationTime = SocketUtil.countDurationNanoToMilli(startConnectTimeNano, System.nanoTime());
            socketConnect();
        } catch (IOException e) {
            // Kept local, so the failed attempt's duration goes only into the failure event and
            // mConnectDurationTime keeps its earlier value.
            float connectDurationTime = SocketUtil.countDurationNanoToMilli(startConnectTimeNano, System.nanoTime());
            //建链失败
            socketConnectException(remoteAddr, e, connectDurationTime);
            // Rethrown after the failure event is recorded, so callers get the same exception a
            // plain Socket would give.
            throw e;
        }
    }

    @Override
    public synchronized void close() throws IOException {
        // Taken just before super.close, so the stored close duration spans only the underlying
        // close.
        long closeTime = System.nanoTime();
        try {
            super.close();
            mCloseDurationTime = SocketUtil.countDurationNanoToMilli(closeTime, System.nanoTime());
            // This socket's bean is passed in, so the close event carries its id and addresses.
            socketClose(socketBean, false, null);
        } catch (IOException e) {
            //关闭失败
            socketClose(socketBean, true, e);
            throw e;
        }

    }

    /**
     * Each override from here to setPerformancePreferences only delegates to Socket and records
     * nothing.
     */
    @Override
    public InetAddress getInetAddress() {
        return super.getInetAddress();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // With no bean (collection type 8 off, or no collected connect yet) the stream is not
        // wrapped.
        if (socketBean == null) {
            return super.getOutputStream();
        }
        // Each call builds a new wrapper around the real stream, passing socketId and the
        // endpoints the bean holds at the time of the call.
        return new IxnodorOutputStream(super.getOutputStream(), socketId, socketBean.getClientIP(), socketBean.getServerIP(), socketBean.getServerPort());
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Same rule as getOutputStream: only a socket with a bean gets the wrapper.
        if (socketBean == null) {
            return super.getInputStream();
        }
        return new IxnodorInputStream(super.getInputStream(), socketId, socketBean.getClientIP(), socketBean.getServerIP(), socketBean.getServerPort());
    }

    @Override
    public boolean getKeepAlive() throws SocketException {
        return super.getKeepAlive();
    }

    @Override
    public InetAddress getLocalAddress() {
        return super.getLocalAddress();
    }

    @Override
    public int getLocalPort() {
        return super.getLocalPort();
    }

    @Override
    public int getPort() {
        return super.getPort();
    }

    @Override
    public int getSoLinger() throws SocketException {
        return super.getSoLinger();
    }

    @Override
    public synchronized int getReceiveBufferSize() throws SocketException {
        return super.getReceiveBufferSize();
    }

    @Override
    public synchronized int getSendBufferSize() throws SocketException {
        return super.getSendBufferSize();
    }

    @Override
    public synchronized int getSoTimeout() throws SocketException {
        return super.getSoTimeout();
    }

    @Override
    public boolean getTcpNoDelay() throws SocketException {
        return super.getTcpNoDelay();
    }

    @Override
    public void setKeepAlive(boolean keepAlive) throws SocketException {
        super.setKeepAlive(keepAlive);
    }

    @Override
    public synchronized void setSendBufferSize(int size) throws SocketException {
        super.setSendBufferSize(size);
    }

    @Override
    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        super.setReceiveBufferSize(size);
    }

    @Override
    public void setSoLinger(boolean on, int timeout) throws SocketException {
        super.setSoLinger(on, timeout);
    }

    @Override
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        super.setSoTimeout(timeout);
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException {
        super.setTcpNoDelay(on);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void shutdownInput() throws IOException {
        super.shutdownInput();
    }

    @Override
    public void shutdownOutput() throws IOException {
        super.shutdownOutput();
    }

    @Override
    public SocketAddress getLocalSocketAddress() {
        return super.getLocalSocketAddress();
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return super.getRemoteSocketAddress();
    }

    @Override
    public boolean isBound() {
        return super.isBound();
    }

    @Override
    public boolean isConnected() {
        return super.isConnected();
    }

    @Override
    public boolean isClosed() {
        return super.isClosed();
    }

    @Override
    public void bind(SocketAddress localAddr) throws IOException {
        super.bind(localAddr);
    }

    @Override
    public boolean isInputShutdown() {
        return super.isInputShutdown();
    }

    @Override
    public boolean isOutputShutdown() {
        return super.isOutputShutdown();
    }

    @Override
    public void setReuseAddress(boolean reuse) throws SocketException {
        super.setReuseAddress(reuse);
    }

    @Override
    public boolean getReuseAddress() throws SocketException {
        return super.getReuseAddress();
    }

    @Override
    public void setOOBInline(boolean oobinline) throws SocketException {
        super.setOOBInline(oobinline);
    }

    @Override
    public boolean getOOBInline() throws SocketException {
        return super.getOOBInline();
    }

    @Override
    public void setTrafficClass(int tc) throws SocketException {
        super.setTrafficClass(tc);
    }

    @Override
    public int getTrafficClass() throws SocketException {
        return super.getTrafficClass();
    }

    @Override
    public void sendUrgentData(int value) throws IOException {
        super.sendUrgentData(value);
    }

    @Override
    public SocketChannel getChannel() {
        return super.getChannel();
    }

    @Override
    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        super.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    /**
     * Records the create event: the bean gets a fresh id, status 0 and the span from
     * SocketProcessor.startCreateTime to this socket's connect start.
     */
    public void socketCreate() {
        try {
            if (ConfigModel.getInstance().isCollect(8)) {
                if (socketBean == null) {
                    socketBean = new MSocketBean();
                }
                // A new id for this socket, which its stream wrappers and events pick up.
                socketId = StringUtil.getUniqueID();
                socketBean.setSockID(socketId);
                // Class and method names are written empty here, as in both connect events.
                socketBean.setClassName("");
                socketBean.setMethodName("");
                socketBean.setSocketStatus("0");
                socketBean.setStartCreateTimeMilli(SocketProcessor.startCreateTime);
                // Example: with startCreateTime 5000 and startConnectTime 5120, the create
                // duration is 120.
                socketBean.setCreateDurationTimeMilli(startConnectTime - SocketProcessor.startCreateTime);
                //成功
                socketBean.setErrorCode(0);
                socketBean.setExceptionInfo("");
                // Later events change this same bean object and insert it again.
                DataManager.insert(socketBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the values that the timed connect stored in the fields, so it belongs after a
     * successful super.connect.
     */
    public void socketConnect() {
        socketConnect(className, methodName, startConnectTime, mConnectDurationTime);
    }

    /**
     * Records the connect event with status 1, both endpoints, a DNS time looked up for the server
     * address and the given connect duration.
     */
    public void socketConnect(String className, String methodName, long startConnectTime, float mConnectDurationTime) {
        try {
            if (ConfigModel.getInstance().isCollect(8)) {
                if (socketBean == null) {
                    socketBean = new MSocketBean();
                }
                socketBean.setSockID(socketId);
                socketBean.setClassName("");
                socketBean.setMethodName("");
                // The endpoints are read from the live socket; on an unconnected socket
                // getInetAddress returns null, the resulting exception is caught, and no connect
                // event is inserted.
                socketBean.setClientIP(this.getLocalAddress().getHostAddress());
                socketBean.setClientPort(this.getLocalPort());
                socketBean.setServerIP(this.getInetAddress().getHostAddress());
                socketBean.setServerPort(this.getPort());
                socketBean.setStartConnectTimeMilli(startConnectTime);
                socketBean.setSocketStatus("1");
                // The DNS time is whatever SocketUtil holds under SocketProcessor's key for the
                // server address.
                socketBean.setDNSTimeMilli(SocketUtil.getDuration(SocketProcessor.getKey(this.getInetAddress())));
                socketBean.setConnectDurationTimeMilli(mConnectDurationTime);
                //成功
                socketBean.setErrorCode(0);
                socketBean.setExceptionInfo("");
                DataManager.insert(socketBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field; when it is null a fresh bean is built locally and the field
     * stays null.
     */
    public void socketClose(MSocketBean socketBean, boolean isError, Exception e) {
        try {
            if (ConfigModel.getInstance().isCollect(8)) {
                if (socketBean == null) {
                    socketBean = new MSocketBean();
                }
                // Status 4 marks the close, and the end time is read from the same millisecond
                // clock as the connect start.
                socketBean.setSocketStatus("4");
                socketBean.setEndConnectTimeMilli(IxnodorTimer.getIxnodorTimeMilli());
                // On the failure path close does not update mCloseDurationTime before calling
                // here, so the event carries its earlier value, 0 if none was set.
                socketBean.setEndConnectDurationTimeMilli(mCloseDurationTime);
                socketBean.setErrorCode(0);
                // Error fields are cleared first, so a bean reused from an earlier event only
                // carries an error if socketErrorEnum writes one from e.
                socketBean.setExceptionInfo("");
                if (isError) {
                    SocketUtil.socketErrorEnum(socketBean, e);
                }
                DataManager.insert(socketBean);
            }
        } catch (Exception connectionError) {
            connectionError.printStackTrace();
        }
    }

    /**
     * Records the failed connect with status 1, filling the server side from the requested address
     * because the socket has no connected endpoints.
     */
    public void socketConnectException(SocketAddress remoteAddr, Exception e, float mConnectDurationTime) {
        try {
            if (ConfigModel.getInstance().isCollect(8)) {
                if (socketBean == null) {
                    socketBean = new MSocketBean();
                }
                // This id is written only to the bean; socketId is left unchanged.
                socketBean.setSockID(StringUtil.getUniqueID());
                socketBean.setClassName("");
                socketBean.setMethodName("");
                // No local endpoint exists after a failed connect, so the client IP is empty and
                // the client port is 0.
                socketBean.setClientIP("");
                socketBean.setClientPort(0);
                // The casts require an InetSocketAddress with a resolved address; otherwise the
                // exception is caught and no failure event is inserted, though connect still
                // rethrows the original error.
                socketBean.setServerIP(((InetSocketAddress) remoteAddr).getAddress().getHostAddress());
                socketBean.setServerPort(((InetSocketAddress) remoteAddr).getPort());
                // The start time is when the connect began.
                socketBean.setStartConnectTimeMilli(startConnectTime);
                socketBean.setSocketStatus("1");
                // No DNS time is looked up for a failed connect, so it is recorded as 0.
                socketBean.setDNSTimeMilli(0.0f);
                socketBean.setConnectDurationTimeMilli(mConnectDurationTime);
                // Cleared before socketErrorEnum runs, so whatever it derives from e is what gets
                // inserted.
                socketBean.setErrorCode(0);
                socketBean.setExceptionInfo("");
                //建链失败
                SocketUtil.socketErrorEnum(socketBean, e);
                DataManager.insert(socketBean);
            }
        } catch (Exception connectionError) {
            connectionError.printStackTrace();
        }
    }
}

/*
 * Wraps JDK name lookups and socket construction behind static factories that check collection
 * switch 8 on every call. When the switch is off, each factory simply delegates to the JDK. When
 * it is on, lookups are timed into the shared DNSMap, and sockets are built as IxnodorSocket. A
 * failed connect is turned into an MSocketBean carrying DNS and connect timings and an error code
 * from SocketUtil, handed to DataManager, and then rethrown unchanged. DNSMap and startCreateTime
 * are static and shared by every caller.
 */
package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.bean.MSocketBean;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All members are static, and the switch is read from ConfigModel on each call rather than cached
 * here.
 */
public class SocketProcessor {
    /**
     * Lookup durations in milliseconds, keyed by getKey; a later lookup of the same host and
     * address overwrites the earlier value. The map is shared by every thread that looks up or
     * connects.
     */
    public static ConcurrentHashMap<String, Float> DNSMap = new ConcurrentHashMap<String, Float>();
    /**
     * Set from IxnodorTimer by each connecting factory while collection is on, and passed as the
     * start time of a failure record.
     */
    public static long startCreateTime=0L;//socket开始创建时间

    public static InetAddress[] getAllByName(String host) throws UnknownHostException {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return InetAddress.getAllByName(host);
        }

        long start = System.nanoTime();
        InetAddress[] inetAddresses= InetAddress.getAllByName(host);
        long end = System.nanoTime();
        // Only the first returned address forms the key, but the duration covers the whole lookup,
        // however many addresses it returned.
        DNSMap.put(getKey(inetAddresses[0]), SocketUtil.countDurationNanoToMilli(start, end));
        return inetAddresses;
    }


    public static InetAddress getByAddress(byte[] addr) throws UnknownHostException {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return InetAddress.getByAddress(addr);
        }

        long start = System.nanoTime();
        // No name lookup happens when building from raw bytes, so the stored time is object
        // construction only; a reverse lookup that getHostName may do inside getKey runs after end
        // is taken and is not counted.
        InetAddress inetAddress = InetAddress.getByAddress(addr);
        long end = System.nanoTime();
        DNSMap.put(getKey(inetAddress), SocketUtil.countDurationNanoToMilli(start, end));
        return inetAddress;
    }


    public static InetAddress getByAddress(String host, byte[] addr) throws UnknownHostException {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return InetAddress.getByAddress(host,addr);
        }

        long start = System.nanoTime();
        // With the host supplied, getHostName in getKey returns that host, so the key is
        // host_address.
        InetAddress inetAddress = InetAddress.getByAddress(host,addr);
        long end = System.nanoTime();
        DNSMap.put(getKey(inetAddress), SocketUtil.countDurationNanoToMilli(start, end));
        return inetAddress;
    }


    public static InetAddress getByName(String host) throws UnknownHostException {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return InetAddress.getByName(host);
        }

        long start = System.nanoTime();
        InetAddress inetAddress=InetAddress.getByName(host);
        long end = System.nanoTime();
        DNSMap.put(getKey(inetAddress), SocketUtil.countDurationNanoToMilli(start, end));
        return inetAddress;
    }

    public static InetSocketAddress createUnresolved(String host, int port) {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return InetSocketAddress.createUnresolved(host,port);
        }

        long start = System.nanoTime();
        InetSocketAddress inetSocketAddress= InetSocketAddress.createUnresolved(host,port);
        long end = System.nanoTime();
        // An unresolved address has no InetAddress, so getAddress yields null, getKey catches the
        // resulting exception and returns "-", and every such entry shares that one key.
        DNSMap.put(getKey(inetSocketAddress.getAddress()), SocketUtil.countDurationNanoToMilli(start, end));

        return inetSocketAddress;
    }

    public static InetSocketAddress InetSocketAddress(String host, int port) {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return new InetSocketAddress(host,port);
        }

        long start = System.nanoTime();
        // This constructor tries to resolve the host, so the timing covers the lookup; if
        // resolution fails, the address is null and the key becomes "-".
        InetSocketAddress inetSocketAddress=new InetSocketAddress(host,port);
        long end = System.nanoTime();
        DNSMap.put(getKey(inetSocketAddress.getAddress()), SocketUtil.countDurationNanoToMilli(start, end));
        return inetSocketAddress;
    }

    public static String getKey(InetAddress inetAddress) {
        try {
            return inetAddress.getHostName() + "_" + inetAddress.getHostAddress();
        } catch (Exception e) {
            return "-";
        }
    }

    /******************************Socket 相 关 方 法**************************************************/


    /**
     * Create an Socket
     *
     * @return Socket
     */
    public static Socket Socket() {
        // if socket collection is off, don't collect information
        if (!ConfigModel.getInstance().isCollect(8))
            return new Socket();
        else
            return new IxnodorSocket();
    }



    /**
     * Creates an unconnected Socket with the specified proxy. Examples of proxies are HTTP proxy servers
     *
     * @param proxy - the specified proxy
     * @return Socket
     */
    public static Socket Socket(Proxy proxy) {
        // if socket collection is off, don't collect information
        if (!ConfigModel.getInstance().isCollect(8))
            return new Socket(proxy);
        else
            return new IxnodorSocket(proxy);
    }


    /**
     * Creates an unconnected socket with the given SocketImpl.
     *
     * @param impl a SocketImpl object.网络连接。
     * @return Socket
     * @throws SocketException
     */
    public static Socket Socket(SocketImpl impl) throws SocketException {
        // Unlike the other factories, this one checks no switch and always returns the
        // instrumented socket.
        return new IxnodorSocket(impl);
    }

    /**
     * Creates a stream socket and connects it to the specified port number on the named host.
     *
     * @param host - the host name
     * @param port - the port number
     * @return Socket
     */
    public static Socket Socket(String host, int port) throws IOException {
        // if socket collection is off, don't collect information
        if (!ConfigModel.getInstance().isCollect(8))
            return new Socket(host, port);
        else {
            startCreateTime=IxnodorTimer.getIxnodorTimeMilli();
            // The connect timer starts before the separate DNS lookup, so connectTime includes the
            // lookup; for example, 20 ms of DNS plus 30 ms of failed connect gives connectTime 50
            // and dnsTime 20.
            long time = System.nanoTime();
            float dnsTime, connectTime;
            // The host is resolved ahead of the socket so the DNS share can be measured and stored
            // on its own.
            dnsTime = getDnsTime(host);
            try {
                return new IxnodorSocket(host, port);
            } catch (UnknownHostException e) {
                connectTime = SocketUtil.countDurationNanoToMilli(time, System.nanoTime());
                socketConnectException(e,host,port,connectTime,dnsTime,startCreateTime);
                // Rethrowing the original exception keeps the caller's view identical to a plain
                // Socket failing.
                throw e;
            } catch (IOException e) {
                connectTime = SocketUtil.countDurationNanoToMilli(time, System.nanoTime());
                socketConnectException(e,host,port,connectTime,dnsTime,startCreateTime);
                throw e;
            }
        }
    }


    public static Socket Socket(String host, int port, InetAddress localAddress, int localPort) throws IOException {

        if (!ConfigModel.getInstance().isCollect(8))
            return new Socket(host, port, localAddress, localPort);
        else {
            // Same flow as the host/port factory, plus a local bind address and port.
            startCreateTime=IxnodorTimer.getIxnodorTimeMilli();
            long time = System.nanoTime();
            float dnsTime, connectTime;
            dnsTime = getDnsTime(host);
            try {
                return new IxnodorSocket(host, port, localAddress, localPort);
            } catch (IOException e) {
                connectTime = SocketUtil.countDurationNanoToMilli(time, System.nanoTime());
                socketConnectException(e,host,port,connectTime,dnsTime,startCreateTime);
                throw e;
            }
        }
    }


    public static Socket Socket(String host, int port, boolean stream) throws IOException {

        // if socket collection is off, don't collect information
        if (!ConfigModel.getInstance().isCollect(8))
            return new Socket(host, port, stream);
        else {

            // Same flow as the host/port factory, with the stream flag passed through.
            startCreateTime=IxnodorTimer.getIxnodorTimeMilli();
            long time = System.nanoTime();
            float dnsTime, connectTime;
            dnsTime = getDnsTime(host);
            try {
                return new IxnodorSocket(host, port, stream);
            } catch (IOException e) {
                connectTime = SocketUtil.countDurationNanoToMilli(time, System.nanoTime());
                socketConnectException(e,host,port,connectTime,dnsTime,startCreateTime);
                throw e;
            }
        }
    }


    /**
     * Creates a stream socket and connects it to the specified port number at the specified IP address.
     *
     * @param host - the IP address
     * @param port - the port number
     * @return Socket
     */
    public static Socket Socket(InetAddress host, int port) throws IOException {
        // if socket collection is off, don't collect information
        if (!ConfigModel.getInstance().isCollect(8))
            return new Socket(host, port);
        else {

            startCreateTime=IxnodorTimer.getIxnodorTimeMilli();
            long time = System.nanoTime();
            float dnsTime, connectTime;
            // No lookup happens here, so the DNS time is read from DNSMap only on failure, and it
            // is 0 if no earlier factory call stored that key.
            try {
                return new IxnodorSocket(host, port);
            } catch (IOException e) {
                connectTime = SocketUtil.countDurationNanoToMilli(time, System.nanoTime());
                dnsTime = getDuration(getKey(host));
                // The server is reported by its literal IP text, since no host string was given.
                socketConnectException(e,host.getHostAddress(),port,connectTime,dnsTime,startCreateTime);
                throw e;
            }
        }
    }

    public static Socket Socket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        // if socket collection is off, don't collect information
        if (!ConfigModel.getInstance().isCollect(8))
            return new Socket(address, port, localAddress, localPort);
        else {
            // Same flow as the InetAddress/port factory, plus a local bind address and port.
            startCreateTime=IxnodorTimer.getIxnodorTimeMilli();
            long time = System.nanoTime();
            float dnsTime, connectTime;
            try {
                return new IxnodorSocket(address, port, localAddress, localPort);
            } catch (IOException e) {
                connectTime = SocketUtil.countDurationNanoToMilli(time, System.nanoTime());
                dnsTime = getDuration(getKey(address));
                socketConnectException(e,address.getHostAddress(),port,connectTime,dnsTime,startCreateTime);
                throw e;
            }
        }
    }


    public static Socket Socket(InetAddress host, int port, boolean stream) throws IOException {

        // if socket collection is off, don't collect information
        if (!ConfigModel.getInstance().isCollect(8))
            return new Socket(host, port, stream);
        else {
            // Same flow as the InetAddress/port factory, with the stream flag passed through.
            startCreateTime=IxnodorTimer.getIxnodorTimeMilli();
            long time = System.nanoTime();
            float dnsTime, connectTime;
            try {
                return new IxnodorSocket(host, port, stream);
            } catch (IOException e) {
                connectTime = SocketUtil.countDurationNanoToMilli(time, System.nanoTime());
                dnsTime = getDuration(getKey(host));
                socketConnectException(e,host.getHostAddress(),port,connectTime,dnsTime,startCreateTime);
                throw e;
            }
        }
    }

    // resolves the host, records the lookup duration and returns it
    private static float getDnsTime(String host) {
        long time = System.nanoTime();
        // On a failed lookup nothing is stored and the elapsed time up to the failure is returned,
        // so a failure record still gets a DNS time.
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            long time2 = System.nanoTime();
            DNSMap.put(getKey(inetAddress), SocketUtil.countDurationNanoToMilli(time, time2));
            // Both values come from the same two timestamps, so the stored and returned durations
            // are equal.
            return SocketUtil.countDurationNanoToMilli(time, time2);
        } catch (UnknownHostException e) {
            return SocketUtil.countDurationNanoToMilli(time, System.nanoTime());
        } catch (Exception e) {
            return SocketUtil.countDurationNanoToMilli(time, System.nanoTime());
        }
    }

    /**
     * 对于构造方法中的Catch捕获的异常情况下的数据
     * @param e 构造方法中的异常信息
     * @param host 主机IP
     * @param port 主机端口
     * @param connectTime 连接时间
     * @param dnsTime  dns时间
     * @param startTime 开始创建socket时间
     */
    public static void socketConnectException(Exception e,String host ,int port,float connectTime,float dnsTime,long startTime) {
        // Any error while recording is printed and swallowed, so the caller still rethrows its own
        // connect exception.
        try {
            if (ConfigModel.getInstance().isCollect(8)) {
             MSocketBean socketBean=new MSocketBean();
             socketBean.setSockID(StringUtil.getUniqueID());
             // Class, method and client fields are blank or 0 here; errorCode 0 and the empty
             // exceptionInfo are placeholders that socketErrorEnum replaces.
             socketBean.setClassName("");
             socketBean.setMethodName("");
             socketBean.setClientIP("");
             socketBean.setClientPort(0);
             socketBean.setServerIP(host);
             socketBean.setServerPort(port);
             socketBean.setStartConnectTimeMilli(startTime);
             // Status "1" is the value this failure path always sets.
             socketBean.setSocketStatus("1");
             socketBean.setDNSTimeMilli(dnsTime);
             socketBean.setConnectDurationTimeMilli(connectTime);
             socketBean.setErrorCode(0);
             socketBean.setExceptionInfo("");

             SocketUtil.socketErrorEnum(socketBean,e);
             DataManager.insert(socketBean);
            }
        }catch (Exception e1){
          e1.printStackTrace();
        }

    }



    public static float getDuration(String key) {
        float dnsTime = 0;
        // A key with no entry gives 0, so callers cannot tell "not recorded" apart from a zero
        // duration.
        if (DNSMap.get(key) != null) {
            dnsTime = DNSMap.get(key);
        }
        return dnsTime;
    }


}

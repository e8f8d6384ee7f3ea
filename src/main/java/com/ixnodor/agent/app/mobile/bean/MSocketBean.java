/*
 * Holds the metrics of one socket event (create, connect, send, receive or close) and turns them
 * into a JSON-style object whose fields depend on the stage that socketStatus names. The stage
 * code, "0" to "4", drives every override. correctTime shifts only that stage's start timestamp,
 * getEffectiveTime returns that timestamp, getLogMark picks a matching label, and toString hands
 * off to one of five private builders. Callers fill the fields and the status through the setters
 * before these methods run; while the status is still the initial empty string, each method falls
 * back to its default. Each builder reads the session ID and the user ID at the moment it runs.
 */
package com.ixnodor.agent.app.mobile.bean;

import com.ixnodor.agent.app.data.UserInfoSendWorker;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.JsonSpread;

/**
 * SocketData
 * 元数据采集许多，目前包括创建，连接，发送，接收，关闭连接等信息采集
 */
public class MSocketBean extends BaseBean {
    
    /**
     * Property name returned by getBeanProName; it is the same for every socket bean whatever its
     * stage.
     */
    public static final String jsonSocketName = "socket_infos";

    //针对每次连接前生成的ID(套接字)
    private String sockID = "";
    // 网络调用所在类名
    private String className = "";

    // 网络调用所在方法名
    private String methodName = "";

    // 客户端IP地址
    private String clientIP = "";

    // 客户端IP端口号
    private int clientPort = 0;

    // 服务端IP地址
    private String serverIP = "";

    // 服务端IP端口号 socket必带的
    private int serverPort = 0;

    // 连接类型
    private int socketType = 1;

    // socket链接过程DNS解析用时，单位毫秒
    private float mDNSTimeMilli = 0;

    // 开始链接的时间
    private long startConnectTimeMilli = 0;

    // 链接总用时，单位毫秒
    private float mConnectDurationTimeMilli = 0;

    // 结束连接的时间
    private long endConnectTimeMilli = 0;

    // 结束链接总用时，单位毫秒
    private float endConnectDurationTimeMilli = 0;

    // 开始创建的时间
    private long startCreateTimeMilli = 0;

    // 创建总用时，单位毫秒
    private float createDurationTimeMilli = 0;

    // socket任务状态, 任务状态：0=创建  1=连接  2=发送 3=接收 4=关闭
    private String socketStatus = "";

    // 发送数据的事件数
    private long sendDataNum = 0;

    // 发送数据的总次数
    private long sendDataTotalNum = 0;

    /**
     * Start timestamp of a send event; it is written as ts when the status is "2", and it is the
     * field correctTime shifts in that stage.
     */
    private long sendStartTimeMilli = 0;
    // 发送数据的持续时间，单位毫秒
    private float sendDataTimeMilli = 0;

    // 发送数据的总共持续时间（“0:开始连接”到“4: 关闭”） 单位毫秒
    private float sendDataTotalTimeMilli = 0;

    // 接收数据的事件数
    private long recDataNum = 0;

    // 接收数据的总次数
    private long recDataTotalNum = 0;

    /**
     * Start timestamp of a receive event; it is written as ts when the status is "3", and it is
     * the field correctTime shifts in that stage.
     */
    private long recStartTimeMilli = 0;
    // 接收数据的持续时间，单位毫秒
    private float recDataTimeMilli = 0;

    // 接收数据的总共持续时间（“0:开始连接”到“4: 关闭”） 单位毫秒
    private float recDataTotalTimeMilli = 0;

    // 错误码，没有异常则为0
    private int errorCode = 0;

    // 网络调用异常堆栈
    private String exceptionInfo = "";

    /**
     * When left null, every builder falls back to SessionProcessor's current session ID, so the
     * value written reflects the session at the time toString runs rather than at the time of the
     * event.
     */
    private String session_id = null;

    public String getSockID() {
        return sockID;
    }

    /**
     * Written as sc_id at the head of every stage's record.
     */
    public void setSockID(String sockID) {
        this.sockID = sockID;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public int getClientPort() {
        return clientPort;
    }

    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public int getSocketType() {
        return socketType;
    }

    public void setSocketType(int socketType) {
        this.socketType = socketType;
    }

    public float getDNSTimeMilli() {
        return mDNSTimeMilli;
    }

    /**
     * Read only by the connect record, where it appears as dns.
     */
    public void setDNSTimeMilli(float mDNSTimeMilli) {
        this.mDNSTimeMilli = mDNSTimeMilli;
    }

    public void setStartCreateTimeMilli(long startCreateTimeMilli) {
        this.startCreateTimeMilli = startCreateTimeMilli;
    }

    public long getStartCreateTimeMilli() {
        return startCreateTimeMilli;
    }

    public void setCreateDurationTimeMilli(float createDurationTimeMilli) {
        this.createDurationTimeMilli = createDurationTimeMilli;

    }

    public float getCreateDurationTimeMilli() {
        return createDurationTimeMilli;
    }


    public long getStartConnectTimeMilli() {
        return startConnectTimeMilli;
    }

    public void setStartConnectTimeMilli(long startConnectTimeMilli) {
        this.startConnectTimeMilli = startConnectTimeMilli;
    }

    public float getConnectDurationTimeMilli() {
        return mConnectDurationTimeMilli;
    }


    public void setConnectDurationTimeMilli(float mConnectDurationTimeMilli) {
        this.mConnectDurationTimeMilli = mConnectDurationTimeMilli;
    }

    public long getEndConnectTimeMilli() {
        return endConnectTimeMilli;
    }

    public void setEndConnectTimeMilli(long endConnectTimeMilli) {
        this.endConnectTimeMilli = endConnectTimeMilli;
    }

    public float getEndConnectDurationTimeMilli() {
        return endConnectDurationTimeMilli;
    }

    public void setEndConnectDurationTimeMilli(float endConnectDurationTimeMilli) {
        this.endConnectDurationTimeMilli = endConnectDurationTimeMilli;
    }



    public String getSocketStatus() {
        return socketStatus;
    }

    /**
     * Expects "0" create, "1" connect, "2" send, "3" receive or "4" close. Any other non-null
     * string is accepted but leaves the bean with no stage. Null makes correctTime,
     * getEffectiveTime, getLogMark and toString throw, because each of them calls equals on this
     * field.
     */
    public void setSocketStatus(String socketStatus) {
        this.socketStatus = socketStatus;
    }

    public long getSendDataNum() {
        return sendDataNum;
    }

    /**
     * Written as dn in the send record; dn is the only key whose source value changes from stage
     * to stage.
     */
    public void setSendDataNum(long sendDataNum) {
        this.sendDataNum = sendDataNum;
    }

    public long getSendDataTotalNum() {
        return sendDataTotalNum;
    }

    public void setSendDataTotalNum(long sendDataTotalNum) {
        this.sendDataTotalNum = sendDataTotalNum;
    }

    public long getSendStartTimeMilli() {
        return sendStartTimeMilli;
    }

    public void setSendStartTimeMilli(long sendStartTimeMilli) {
        this.sendStartTimeMilli = sendStartTimeMilli;
    }

    public float getSendDataTimeMilli() {
        return sendDataTimeMilli;
    }

    public void setSendDataTimeMilli(float sendDataTimeMilli) {
        this.sendDataTimeMilli = sendDataTimeMilli;
    }

    public float getSendDataTotalTimeMilli() {
        return sendDataTotalTimeMilli;
    }

    public void setSendDataTotalTimeMilli(float sendDataTotalTimeMilli) {
        this.sendDataTotalTimeMilli = sendDataTotalTimeMilli;
    }

    public long getRecDataNum() {
        return recDataNum;
    }

    public void setRecDataNum(long recDataNum) {
        this.recDataNum = recDataNum;
    }

    public long getRecDataTotalNum() {
        return recDataTotalNum;
    }

    public void setRecDataTotalNum(long recDataTotalNum) {
        this.recDataTotalNum = recDataTotalNum;
    }

    public long getRecStartTimeMilli() {
        return recStartTimeMilli;
    }

    public void setRecStartTimeMilli(long recStartTimeMilli) {
        this.recStartTimeMilli = recStartTimeMilli;
    }

    public float getRecDataTimeMilli() {
        return recDataTimeMilli;
    }

    public void setRecDataTimeMilli(float recDataTimeMilli) {
        this.recDataTimeMilli = recDataTimeMilli;
    }

    public float getRecDataTotalTimeMilli() {
        return recDataTotalTimeMilli;
    }

    public void setRecDataTotalTimeMilli(float recDataTotalTimeMilli) {
        this.recDataTotalTimeMilli = recDataTotalTimeMilli;
    }

    public int getErrorCode(){ return errorCode;}

    public void setErrorCode(int error) {
        this.errorCode = error;
    }

    public void setExceptionInfo(String exceptionInfo) {
        this.exceptionInfo = exceptionInfo;
    }

    public String getExceptionInfo() {
        return exceptionInfo;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    /**
     * Does nothing unless isHook is true, and then subtracts issueTimeOffset from the single start
     * timestamp of the current stage. The other timestamps stay as set, so with status "1" the
     * ts_c value (startCreateTimeMilli) is not shifted. Example: status "3", recStartTimeMilli
     * 10000 and offset 250 give 9750. An unknown status changes nothing.
     */
    @Override
    public void correctTime(boolean isHook, long issueTimeOffset) {
        if (isHook) {
            if (socketStatus.equals("0") ) { //创建
                this.startCreateTimeMilli -= issueTimeOffset;
            }else if (socketStatus.equals("1")) {//开始链接
                this.startConnectTimeMilli -= issueTimeOffset;
            }else if (socketStatus.equals("2")) {//发送
                this.sendStartTimeMilli -= issueTimeOffset;
            }else if (socketStatus.equals("3")) {//接收
                this.recStartTimeMilli -= issueTimeOffset;
            }else if (socketStatus.equals("4")) {//链接终止
                this.endConnectTimeMilli -= issueTimeOffset;
            }
        }
    }

    /**
     * Returns the same per-stage timestamp that correctTime adjusts, so a correction shows up
     * here. Any status other than "0" to "4", including the initial empty string, yields 0.
     */
    @Override
    public long getEffectiveTime() {
        if (socketStatus.equals("0")) {
            return this.startCreateTimeMilli;
        }else if(socketStatus.equals("1")) {
            return this.startConnectTimeMilli;
        }else if(socketStatus.equals("2")) {
            return this.sendStartTimeMilli;
        } else if(socketStatus.equals("3")) {
            return this.recStartTimeMilli;
        }else if(socketStatus.equals("4")) {
            return this.endConnectTimeMilli;
        }else {
            return 0;
        }
    }

    /**
     * Keeps the generic "Socket Data" label when the status matches no stage.
     */
    @Override
    public String getLogMark() {
        String eventMark = "Socket Data";
        
        if (socketStatus.equals("0")) {
            eventMark = "Socket Create Data";
        }else if(socketStatus.equals("1")) {
            eventMark = "Socket Connect Data";
        }else if(socketStatus.equals("2")) {
            eventMark = "Socket Send Data";
        } else if(socketStatus.equals("3")) {
            eventMark = "Socket Receive Data";
        }else if(socketStatus.equals("4")) {
            eventMark = "Socket Close Data";
        }
        
        return eventMark;
    }

    @Override
    public String getBeanProName() {
        return jsonSocketName;
    }

    /**
     * Returns an empty string rather than an object when the status matches none of the five
     * stages.
     */
    @Override
    public String toString() {
        String msg = "";
        if (socketStatus.equals("0")) {
            msg = toStringCreating();
        }else if(socketStatus.equals("1")) {
            msg = toStringConnecting();
        }else if(socketStatus.equals("2")) {
            msg = toStringSendData();
        } else if(socketStatus.equals("3")) {
            msg = toStringReceiveData();
        }else if(socketStatus.equals("4")) {
            msg = toStringDisconnected();
        }

        return msg;
    }

    /**
     * Create record. It identifies the socket by sc_id and cn_raw, writes dn as a fixed 0, and
     * reports startCreateTimeMilli as ts with createDurationTimeMilli as dt; no address or port is
     * written at this stage.
     */
    private String toStringCreating(){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(parseToStringAndMark("sc_id", sockID));
        sb.append(parseToStringAndMark("cn_raw",  className));
        // An explicit session_id wins; otherwise the current session is looked up from the
        // SessionProcessor singleton at this point. The same choice is repeated in every builder.
        if (session_id!=null){
            sb.append(parseToStringAndMark("ses_id", session_id));
        }else {
            sb.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }

        sb.append(parseToStringAndMark("dn", 0));
        sb.append(parseToStringAndMark("st", socketType));
        sb.append(parseToStringAndMark("ts", startCreateTimeMilli));
        sb.append(parseToStringAndMark("dt", createDurationTimeMilli));
        sb.append(parseToStringAndMark("ss", socketStatus));
        sb.append(parseToStringAndMark("eco", errorCode));
        sb.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        // exc_raw is written last, through parseToString instead of the marking variant used for
        // every earlier field. A null exceptionInfo is written as an empty string, and any other
        // value is first passed through JsonSpread.escape. New fields belong before this line.
        sb.append(parseToString("exc_raw", exceptionInfo == null ? "" : JsonSpread.escape(exceptionInfo)));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Connect record, the widest of the five. It adds the method name, both endpoints, the DNS
     * time and the socket type, and carries the creation time as ts_c next to the connect start as
     * ts, with the connect duration as dt.
     */
    private String toStringConnecting(){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(parseToStringAndMark("sc_id", sockID));
        sb.append(parseToStringAndMark("cn_raw",  className));
        if (session_id!=null){
            sb.append(parseToStringAndMark("ses_id", session_id));
        }else {
            sb.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }
        sb.append(parseToStringAndMark("mn_raw",  methodName));
        sb.append(parseToStringAndMark("cIP", clientIP));
        sb.append(parseToStringAndMark("cPort", clientPort));
        sb.append(parseToStringAndMark("sIP", serverIP));
        sb.append(parseToStringAndMark("sPort", serverPort));
        // dn stays 0 here, as in the create and close records; only the send and receive records
        // fill it with an event count.
        sb.append(parseToStringAndMark("dn", 0));
        sb.append(parseToStringAndMark("dns", mDNSTimeMilli));
        sb.append(parseToStringAndMark("st", socketType));
        sb.append(parseToStringAndMark("ts_c", startCreateTimeMilli));
        sb.append(parseToStringAndMark("ts", startConnectTimeMilli));
        sb.append(parseToStringAndMark("dt", mConnectDurationTimeMilli));
        sb.append(parseToStringAndMark("ss", socketStatus));
        sb.append(parseToStringAndMark("eco", errorCode));
        sb.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        sb.append(parseToString("exc_raw", exceptionInfo == null ? "" : JsonSpread.escape(exceptionInfo)));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Send record. It reports the client IP and the server IP and port, the send event count as
     * dn, the total count as dtn, the send start as ts, this send's duration as dt and the
     * accumulated duration as dtt; className and methodName are left out.
     */
    private String toStringSendData(){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(parseToStringAndMark("sc_id", sockID));

        if (session_id!=null){
            sb.append(parseToStringAndMark("ses_id", session_id));
        }else {
            sb.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }
        sb.append(parseToStringAndMark("cIP", clientIP));
        sb.append(parseToStringAndMark("sIP", serverIP));
        sb.append(parseToStringAndMark("sPort", serverPort));
        sb.append(parseToStringAndMark("dn", sendDataNum));
        sb.append(parseToStringAndMark("dtn", sendDataTotalNum));
        sb.append(parseToStringAndMark("ts", sendStartTimeMilli));
        sb.append(parseToStringAndMark("dt", sendDataTimeMilli));
        sb.append(parseToStringAndMark("dtt", sendDataTotalTimeMilli));
        sb.append(parseToStringAndMark("ss", socketStatus));
        sb.append(parseToStringAndMark("eco", errorCode));
        sb.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        sb.append(parseToString("exc_raw", exceptionInfo == null ? "" : JsonSpread.escape(exceptionInfo)));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Receive record. It follows the send layout, except that the total receive count goes out
     * under the key dts rather than dtn.
     */
    private String toStringReceiveData(){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(parseToStringAndMark("sc_id", sockID));
        if (session_id!=null){
            sb.append(parseToStringAndMark("ses_id", session_id));
        }else {
            sb.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }
        sb.append(parseToStringAndMark("cIP", clientIP));
        sb.append(parseToStringAndMark("sIP", serverIP));
        sb.append(parseToStringAndMark("sPort", serverPort));
        sb.append(parseToStringAndMark("dn", recDataNum));
        sb.append(parseToStringAndMark("dts", recDataTotalNum));
        sb.append(parseToStringAndMark("ts", recStartTimeMilli));
        sb.append(parseToStringAndMark("dt", recDataTimeMilli));
        sb.append(parseToStringAndMark("dtt", recDataTotalTimeMilli));
        sb.append(parseToStringAndMark("ss", socketStatus));
        sb.append(parseToStringAndMark("eco", errorCode));
        sb.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        sb.append(parseToString("exc_raw", exceptionInfo == null ? "" : JsonSpread.escape(exceptionInfo)));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Close record. It writes the endpoints without the client port, a fixed dn of 0, the socket
     * type, endConnectTimeMilli as ts and endConnectDurationTimeMilli as dt.
     */
    private String toStringDisconnected(){
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(parseToStringAndMark("sc_id", sockID));
        if (session_id!=null){
            sb.append(parseToStringAndMark("ses_id", session_id));
        }else {
            sb.append(parseToStringAndMark("ses_id", SessionProcessor.getInstance().getSessionId()));
        }
        sb.append(parseToStringAndMark("cIP", clientIP));
        sb.append(parseToStringAndMark("sIP", serverIP));
        sb.append(parseToStringAndMark("sPort", serverPort));
        sb.append(parseToStringAndMark("dn", 0));
        sb.append(parseToStringAndMark("st", socketType));
        sb.append(parseToStringAndMark("ts", endConnectTimeMilli));
        sb.append(parseToStringAndMark("dt", endConnectDurationTimeMilli));
        sb.append(parseToStringAndMark("ss", socketStatus));
        sb.append(parseToStringAndMark("eco", errorCode));
        sb.append(parseToStringAndMark("vip_id", UserInfoSendWorker.getUserInfoID()));
        sb.append(parseToString("exc_raw", exceptionInfo == null ? "" : JsonSpread.escape(exceptionInfo)));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Cuts a float to three decimals by scaling it by 1000, truncating toward zero through the
     * long cast, then dividing in double before narrowing back to float. Example: 1.23456f becomes
     * 1234.56, then 1234, then 1.234. A negative value such as -1.2345f becomes -1.234, not
     * -1.235.
     */
    private static float truncateToThreeDecimals(float value) {
        return (float) ((long) (value * 1000.f) / 1000.0);
    }

    /**
     * Fixed collection type 8, the same for every stage.
     */
    @Override
    public int getCollectType() {
        return 8;
    }

}

/*
 * Wraps a socket OutputStream and reports each write, successful or failed, to DataManager. Each
 * report carries the socket id, client and server addresses, and port. One MSocketBean built in
 * the constructor is updated and reinserted for every report, with the bytes and time of that call
 * plus running totals kept in this instance. Reports are sent only while isCollect(8) is true,
 * though the totals accumulate regardless. Each write delegates to the wrapped stream first, then
 * measures.
 */
package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MSocketBean;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.OutputStream;

public class IxnodorOutputStream extends OutputStream {
    public OutputStream os = null;
    public String socketid = null;
    private String cIp = null;
    private String sIp = null;
    private int sPort = -1;
    /**
     * Running totals for this stream: bytes attempted in counted writes, and elapsed milliseconds
     * as a float.
     */
    private long sendDataTotalNum = 0;
    private float sendDataTotalTime = 0;
    private MSocketBean socketBean = null;

    public IxnodorOutputStream(OutputStream os, String socketid, String cIp, String sIp, int sPort) {
        this.os = os;
        this.socketid = socketid;
        this.cIp = cIp;
        this.sIp = sIp;
        this.sPort = sPort;
        socketBean = new MSocketBean();
        socketBean.setSockID(this.socketid);
        socketBean.setClientIP(this.cIp);
        socketBean.setServerIP(this.sIp);
        socketBean.setServerPort(this.sPort);
    }

    @Override
    public void write(int oneByte) throws IOException {
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        long startNano = System.nanoTime();
        try {
            os.write(oneByte);
            // Every value sends one byte (its low eight bits), so each is counted.
            long endNano = System.nanoTime();
            float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
            // a single byte was written
            sendDataTotalNum = sendDataTotalNum + 1;
            sendDataTotalTime += dataTimeMilli;
            sendData(startTimeMilli, 1, dataTimeMilli, sendDataTotalNum, sendDataTotalTime);
        } catch (IOException e) {
            long endNano = System.nanoTime();
            float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
            sendDataTotalTime += dataTimeMilli;
            sendDataTotalNum = sendDataTotalNum + 1;
            sendException(e, startTimeMilli, 1, sendDataTotalNum, dataTimeMilli, sendDataTotalTime);
            throw e;
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        long startNano = System.nanoTime();
        try {
            os.write(buffer);
            // The write is delegated before the length check, so a zero-length buffer still
            // reaches os but produces no report.
            if (buffer != null && buffer.length > 0) {
                CLog.i("Socket Send Data Count : " + buffer.length+ "B");
                long endNano = System.nanoTime();
                float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
                sendDataTotalNum = sendDataTotalNum + buffer.length;
                sendDataTotalTime += dataTimeMilli;
                sendData(startTimeMilli, buffer.length, dataTimeMilli, sendDataTotalNum, sendDataTotalTime);
            }
        } catch (IOException e) {
            // A failed write adds its whole attempted length to the byte total. After 100 sent
            // bytes, a failed 50-byte write reports 50 with a total of 150.
            if (buffer != null && buffer.length > 0) {
                long endNano = System.nanoTime();
                float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
                sendDataTotalTime += dataTimeMilli;
                sendDataTotalNum = sendDataTotalNum + buffer.length;
                sendException(e, startTimeMilli, buffer.length, sendDataTotalNum, dataTimeMilli, sendDataTotalTime);
            }
            throw e;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        long startNano = System.nanoTime();
        try {
            os.write(buffer, offset, count);
            // Only a positive count is timed and reported; a zero count passes through silently.
            if (count > 0) {
                CLog.i("Socket Send Data Count : " + count + "B");
                long endNano = System.nanoTime();
                float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
                sendDataTotalNum = sendDataTotalNum + count;
                sendDataTotalTime += dataTimeMilli;
                sendData(startTimeMilli, count, dataTimeMilli, sendDataTotalNum, sendDataTotalTime);
            }
        } catch (IOException e) {
            // Failures with a positive count are recorded like failed write(byte[]) calls; all
            // failures are rethrown.
            if (count > 0) {
                long endNano = System.nanoTime();
                float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
                sendDataTotalTime += dataTimeMilli;
                sendDataTotalNum = sendDataTotalNum + count;
                sendException(e, startTimeMilli, count, sendDataTotalNum, dataTimeMilli, sendDataTotalTime);
            }
            throw e;
        }
    }

    /**
     * flush and close pass straight through and are neither timed nor reported.
     */
    @Override
    public void flush() throws IOException {
        os.flush();
    }

    @Override
    public void close() throws IOException {
        os.close();
    }

    public void sendData(long startTimeMilli, long sendDataNum, float sendDataTimeMilli, long sendDataTotalNum,
            float sendDataTotalTimeMilli) {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return;
        }
        socketBean.setSendDataNum(sendDataNum);
        socketBean.setSendDataTimeMilli(sendDataTimeMilli);
        socketBean.setSendStartTimeMilli(startTimeMilli);
        socketBean.setSendDataTotalNum(sendDataTotalNum);
        socketBean.setSendDataTotalTimeMilli(sendDataTotalTimeMilli);
        // Send reports use status "2". The error fields are cleared because the same bean may hold
        // a previous failure's values.
        socketBean.setSocketStatus("2");
        socketBean.setErrorCode(0);
        socketBean.setExceptionInfo("");
        DataManager.insert(socketBean);
    }

    /**
     * Sets the same send fields as sendData, but the error code and exception info are left to
     * SocketUtil.socketErrorEnum, which receives the bean and the exception.
     */
    public void sendException(Exception e, long startTimeMilli, long sendDataNum, long sendDataTotalNum, float sendDataTimeMilli, float sendDataTotalTimeMilli) {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return;
        }
        socketBean.setSendDataNum(sendDataNum);
        socketBean.setSendDataTimeMilli(sendDataTimeMilli);
        socketBean.setSendStartTimeMilli(startTimeMilli);
        socketBean.setSendDataTotalNum(sendDataTotalNum);
        socketBean.setSendDataTotalTimeMilli(sendDataTotalTimeMilli);
        socketBean.setSocketStatus("2");
        SocketUtil.socketErrorEnum(socketBean, e);// socket异常处理
        DataManager.insert(socketBean);
    }
}

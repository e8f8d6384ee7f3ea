/*
 * Wraps a socket InputStream and reports bulk reads, successful or failed, to DataManager. Each
 * report carries the socket id, client and server addresses, and port. Every report updates and
 * reinserts the single MSocketBean built in the constructor, with the bytes and time of that call
 * plus running totals held by this instance. Reports are sent only while isCollect(8) is true, but
 * the totals accumulate either way.
 */
package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MSocketBean;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.InputStream;

public class IxnodorInputStream extends InputStream {
    public InputStream is = null;
    public String socketid = null;
    private String cIp = null;
    private String sIp = null;
    private int sPort = -1;

    /**
     * Running totals for this stream: bytes read in counted calls, and elapsed milliseconds as a
     * float.
     */
    private long receiveDataTotalNum = 0;
    private float receiveDataTotalTime = 0;
    private MSocketBean socketBean = null;

    public IxnodorInputStream(InputStream is, String socketid, String cIp, String sIp, int sPort) {
        this.is = is;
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

    /**
     * Single-byte reads pass straight through and are neither timed nor counted.
     */
    @Override
    public int read() throws IOException {
        return is.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        long startNano = System.nanoTime();
        try {
            int readcount = is.read(buffer);
            // Only positive counts are reported; end of stream (-1) and zero-length reads return
            // with no report. For example, reads of 100 and then 50 bytes report totals of 100 and
            // then 150.
            if (readcount > 0) {
                CLog.i("Socket Read Data Count : " + readcount + "B");
                long endNano = System.nanoTime();
                float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
                receiveDataTotalNum = receiveDataTotalNum + readcount;
                receiveDataTotalTime += dataTimeMilli;
                receiveData(startTimeMilli, readcount, dataTimeMilli, receiveDataTotalNum, receiveDataTotalTime);
            }
            return readcount;
        } catch (IOException e) {
            if (buffer != null && buffer.length > 0) {
                long endNano = System.nanoTime();
                float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
                receiveDataTotalTime += dataTimeMilli;
                receiveException(e, startTimeMilli, 0, receiveDataTotalNum, dataTimeMilli, receiveDataTotalTime);
            }
            throw e;
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        long startNano = System.nanoTime();
        try {
            int readcount = is.read(buffer, byteOffset, byteCount);
            if (readcount > 0) {
                CLog.i("Socket Read Data Count : " + readcount+ "B");
                long endNano = System.nanoTime();
                float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
                receiveDataTotalNum = receiveDataTotalNum + readcount;
                receiveDataTotalTime += dataTimeMilli;
                receiveData(startTimeMilli, readcount, dataTimeMilli, receiveDataTotalNum, receiveDataTotalTime);
            }
            return readcount;
        } catch (IOException e) {
            long endNano = System.nanoTime();
            float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
            receiveDataTotalTime += dataTimeMilli;
            receiveException(e, startTimeMilli, byteCount, receiveDataTotalNum, dataTimeMilli, receiveDataTotalTime);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        is.close();
    }

    public void receiveData(long startTimeMilli, long receiveDataNum, float receiveDataTimeMilli, long receiveDataTotalNum, float receiveDataTotalTimeMilli) {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return;
        }
        socketBean.setRecDataNum(receiveDataNum);
        socketBean.setRecDataTimeMilli(receiveDataTimeMilli);
        socketBean.setRecDataTotalNum(receiveDataTotalNum);
        socketBean.setRecDataTotalTimeMilli(receiveDataTotalTimeMilli);
        socketBean.setRecStartTimeMilli(startTimeMilli);
        // Receive reports use status "3". The error code and exception info are cleared because
        // the reused bean may still hold values from an earlier failure.
        socketBean.setSocketStatus("3");
        socketBean.setErrorCode(0);
        socketBean.setExceptionInfo("");
        DataManager.insert(socketBean);
    }

    /**
     * Sets the same receive fields as receiveData, but leaves error code and exception info to
     * SocketUtil.socketErrorEnum, which receives the bean and the exception.
     */
    public void receiveException(Exception e, long startTimeMilli, long receiveDataNum, long receiveDataTotalNum, float receiveDataTimeMilli, float receiveDataTotalTimeMilli) {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return;
        }
        socketBean.setRecDataNum(receiveDataNum);
        socketBean.setRecDataTimeMilli(receiveDataTimeMilli);
        socketBean.setRecDataTotalNum(receiveDataTotalNum);
        socketBean.setRecDataTotalTimeMilli(receiveDataTotalTimeMilli);
        socketBean.setRecStartTimeMilli(startTimeMilli);
        socketBean.setSocketStatus("3");
        SocketUtil.socketErrorEnum(socketBean, e);// socket异常处理
        DataManager.insert(socketBean);
    }

}

package com.ixnodor.agent.app.mobile.socket;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MSocketBean;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream wrapper that passes reads through and reports byte counts and timings per socket.
 * The running totals keep growing for the life of the stream.
 */
public class IxnodorInputStream extends InputStream {
    public InputStream is = null;
    public String socketid = null;
    private String cIp = null;
    private String sIp = null;
    private int sPort = -1;

    private long receDataTotalNum = 0;
    private float receDataTotalTime = 0;
    private MSocketBean mse = null;

    public IxnodorInputStream(InputStream is, String socketid, String cIp, String sIp, int sPort) {
        this.is = is;
        this.socketid = socketid;
        this.cIp = cIp;
        this.sIp = sIp;
        this.sPort = sPort;
        mse = new MSocketBean();
        mse.setSockID(this.socketid);
        mse.setClientIP(this.cIp);
        mse.setServerIP(this.sIp);
        mse.setServerPort(this.sPort);
    }

    @Override
    public int read() throws IOException {
        // Single-byte reads are passed through and never measured.
        return is.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        long startNano = System.nanoTime();
        try {
            int readcount = is.read(buffer);
            // End of stream (-1) and zero-length reads are not counted or reported.
            if (readcount > 0) {
                CLog.i("Socket Read Data Count : " + readcount + "B");
                long endNano = System.nanoTime();
                float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
                receDataTotalNum = receDataTotalNum + readcount;
                receDataTotalTime += dataTimeMilli;
                receData(startTimeMilli, readcount, dataTimeMilli, receDataTotalNum, receDataTotalTime);
            }
            return readcount;
        } catch (IOException e) {
            // A failure on a null or empty buffer is rethrown without being reported.
            if (buffer != null && buffer.length > 0) {
                long endNano = System.nanoTime();
                float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
                receDataTotalTime += dataTimeMilli;
                receException(e, startTimeMilli, 0, receDataTotalNum, dataTimeMilli, receDataTotalTime);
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
                receDataTotalNum = receDataTotalNum + readcount;
                receDataTotalTime += dataTimeMilli;
                receData(startTimeMilli, readcount, dataTimeMilli, receDataTotalNum, receDataTotalTime);
            }
            return readcount;
        } catch (IOException e) {
            long endNano = System.nanoTime();
            float dataTimeMilli = SocketUtil.countDurationNanoToMilli(startNano, endNano);
            receDataTotalTime += dataTimeMilli;
            // Reports the requested byteCount, not bytes received, and leaves the total count
            // unchanged.
            receException(e, startTimeMilli, byteCount, receDataTotalNum, dataTimeMilli, receDataTotalTime);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        is.close();
    }

    public void receData(long startTimeMilli, long receDataNum, float receDataTimeMilli, long receDataTotalNum, float receDataTotalTimeMilli) {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return;
        }
        mse.setRecDataNum(receDataNum);
        mse.setRecDataTimeMilli(receDataTimeMilli);
        mse.setRecDataTotalNum(receDataTotalNum);
        mse.setRecDataTotalTimeMilli(receDataTotalTimeMilli);
        mse.setRecStartTimeMilli(startTimeMilli);
        // Status "3" marks receive events; the shared bean is reused and overwritten on every
        // report.
        mse.setSocketStatus("3");
        mse.setErrorCode(0);
        mse.setExceptionInfo("");
        DataManager.insert(mse);
    }

    public void receException(Exception e, long startTimeMilli, long receDataNum, long receDataTotalNum, float receDataTimeMilli, float receDataTotalTimeMilli) {
        if (!ConfigModel.getInstance().isCollect(8)) {
            return;
        }
        mse.setRecDataNum(receDataNum);
        mse.setRecDataTimeMilli(receDataTimeMilli);
        mse.setRecDataTotalNum(receDataTotalNum);
        mse.setRecDataTotalTimeMilli(receDataTotalTimeMilli);
        mse.setRecStartTimeMilli(startTimeMilli);
        mse.setSocketStatus("3");
        // Sets the error fields from the exception type instead of clearing them.
        SocketUtil.socketErrorEnum(mse, e);// socket异常处理
        DataManager.insert(mse);
    }

}

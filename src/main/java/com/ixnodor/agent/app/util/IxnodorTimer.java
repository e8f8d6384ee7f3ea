package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataUtil;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.H5Util;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The agent's clock. Records are stamped with the device time; once the collector's time is
 * known (syncTimeCheck), getDiff is the device clock's lead over it and DataProcessor moves each
 * record by it (BaseBean.correctTime).
 */
public class IxnodorTimer {
    private static volatile boolean synced = false;
    private static volatile long diff = 0;

    public static long getIxnodorTimeMilli() {
        return System.currentTimeMillis();
    }

    /**
     * A device-clock time taken elsewhere (a page's script, a saved reading), as a record time.
     */
    public static long getIxnodorTimeMilli(long deviceTimeMilli) {
        return deviceTimeMilli;
    }

    public static boolean isSynecd() {
        return synced;
    }

    public static long getDiff() {
        return diff;
    }

    /**
     * Asks the collector's timer path for its time on a thread of its own. The answer is
     * {"code":1000,"data":{"timestamp":ms}}; the device time is taken halfway through the call.
     */
    public static void syncTimeCheck() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sync();
            }
        }, "CWSDK-Timer");
        thread.setDaemon(true);
        thread.start();
    }

    static boolean sync() {
        HttpURLConnection conn = DataUtil.getConn(ConfigModel.getInstance().getTimerUrl());
        if (conn == null) {
            return false;
        }
        try {
            long start = System.currentTimeMillis();
            OutputStream os = conn.getOutputStream();
            os.write(("{\"app_key\":\"" + ConfigModel.getInstance().getAppKey() + "\"}").getBytes("UTF-8"));
            os.close();
            InputStream is = conn.getInputStream();
            byte[] body = H5Util.inputStream2byte(is);
            is.close();
            conn.disconnect();
            long end = System.currentTimeMillis();
            JSONObject jo = new JSONObject(new String(body, "UTF-8"));
            JSONObject data = jo.optJSONObject("data");
            if (jo.optInt("code", 0) != 1000 || data == null || !data.has("timestamp")) {
                return false;
            }
            diff = (start + end) / 2 - data.getLong("timestamp");
            synced = true;
            CLog.i("Timer synced, diff = [%s]ms", diff);
            return true;
        } catch (Exception e) {
            CLog.e("Timer sync Exception = ", e);
        }
        return false;
    }
}

/*
 * A retry thread that downloads the JS script from the configured URL and caches it. The
 * constructor passes true to the base, treats a true process result as success and sets a retry
 * sleep of 60000; the cycle interval is 0. Each attempt reads the whole response body. A non-blank
 * body that differs from the held script replaces it in ConfigModel and is saved through SPJSCode.
 */
package com.ixnodor.agent.app.config;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.base.AbstractRetryThread;
import com.ixnodor.agent.app.data.DataUtil;
import com.ixnodor.agent.app.log.CLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class JSCodeWorker extends AbstractRetryThread {

    public JSCodeWorker(String transactionLogName) {
        super(transactionLogName, true);
        setSuccessReturn(true);
        setRetrySleepTime(60000L);
    }

    @Override
    public boolean process() throws Exception {
        return getJSCode();
    }

    @Override
    public long getCycleInterval() {
        return 0L;
    }

    private boolean getJSCode() {
        // A null connection returns false before the try block, so the finally block never
        // disconnects null.
        HttpURLConnection conn = DataUtil.getConn(ConfigModel.getInstance().getJsUrl());

        if (conn == null) {
            return false;
        }
        try {
            InputStream inStream = conn.getInputStream();
            int len;
            byte[] buffer = new byte[128];
            // The whole script is collected before it is decoded, so a multibyte character split
            // across two chunks stays whole.
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            while ((len = inStream.read(buffer)) != -1) {
                sb.write(buffer, 0, len);
            }
            CLog.i("JSCode Data : " + sb.toString());
            inStream.close();
            // A blank body falls through to return false, so an empty response counts as a failed
            // attempt, the same as an exception.
            if (!sb.toString().trim().equals("")) {
                // The cache is updated when the script differs from the one held, the first
                // fetch included.
                if (!sb.toString().equals(ConfigModel.getInstance().getJsString())) {
                    ConfigModel.getInstance().setJsString(sb.toString());
                    //更新js缓存
                    SPJSCode.getInstance(CWSDK.getAppContext()).saveToSP(sb.toString());
                }
                return true;
            }
        } catch (Exception e) {
            CLog.e("Exception = ", e);
        } catch (Error e) {
            CLog.e("Error = ", e);
        } finally {
            // This runs after success, an Exception or an Error alike, since conn is known to be
            // non-null here.
            conn.disconnect();
        }

        return false;
    }
}

/*
 * Fetches the CDN keyword list on a background thread that retries on failure, and hands the reply
 * to ServerCdn. preProcess prepares the request bean, then process posts it to the CDN URL from
 * ConfigModel, collects the whole response and returns ServerCdn's parse result. Any connection,
 * I/O or parse failure makes process return false.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;

import com.ixnodor.agent.app.base.AbstractRetryThread;
import com.ixnodor.agent.app.data.DataUtil;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MConfigRequestBean;
import com.ixnodor.agent.app.util.DeviceUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ServerCdnWorker extends AbstractRetryThread{

    private Context mContext = null;
    private MConfigRequestBean configRequestBean = null;

    public ServerCdnWorker(String name, Context context) {
        super(name, true);
        this.mContext = context;

        //如获取失败，每30s再获取一次，一共尝试3次
        setRetryCount(3);     //最大重试次数
        setRetrySleepTime(30 * 1000L);    //重试沉睡时间
    }

    @Override
    public boolean process() throws Exception {
        return getServerConfig();
    }

    @Override
    public boolean preProcess(){
        configRequestBean = getConfigRequestBean();
        return super.preProcess();
    }

    /**
     * Builds the request only once; later calls return the same bean, so the app key and version
     * are taken at first use and not refreshed for the life of this worker.
     */
    private MConfigRequestBean getConfigRequestBean(){
        if(configRequestBean == null){
            configRequestBean = new MConfigRequestBean();
            configRequestBean.setAppKey(ConfigModel.getInstance().getAppKey());
            configRequestBean.setAppVer(DeviceUtil.getAppVersion());
        }

        return configRequestBean;
    }

    private boolean getServerConfig() {

        HttpURLConnection conn = DataUtil.getConn(ConfigModel.getInstance().getCdnUrl());

        configRequestBean = getConfigRequestBean();
        // The request string is built and logged before the null check, so it shows in the log
        // even when no connection could be opened.
        String cdnRequestStr = configRequestBean.toString();
        CLog.i("Cdn Request : %s", cdnRequestStr);

        if (conn == null) return false;

        try {
            // 用于发送配置请求
            final OutputStream outputStream = conn.getOutputStream();
            final BufferedOutputStream bos = new BufferedOutputStream(outputStream);

            //注意编码问题
            bos.write(cdnRequestStr.getBytes());
            bos.flush();
            // The body is flushed and closed before getInputStream, because HttpURLConnection
            // sends the request and waits for the reply at that call.
            bos.close();
            outputStream.close();

            // 接收回复请求
            final InputStream inputStream = conn.getInputStream();
            byte[] buffer = new byte[128];
            int length;
            // The whole reply is collected before it is decoded, so a multi-byte character that
            // straddles a chunk boundary stays whole.
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            while ((length = inputStream.read(buffer)) != -1) {
                res.write(buffer, 0, length);
            }
            CLog.i("CDN Data : "+res.toString());
            inputStream.close();

            // A new parser is made for each reply and given the worker's context, which it passes
            // to SPConfig when saving.
            ServerCdn serverConfig = new ServerCdn(mContext);
            return serverConfig.parse(res.toString());
        } catch (Exception e) {
            CLog.e("Exception = ", e);
            return false;
        } catch (Error e) {
            CLog.e("Error = ", e);
            return false;
        } finally {
            // Once a connection exists, disconnect runs on every path, including a write, read or
            // parse failure.
            conn.disconnect();
        }
    }

    /***************************************************************************************************
     * 定时任务间隔, （ms单位），0表示不需要定时进行该任务
     */
    @Override
    public long getCycleInterval() {
        return 0;
    }

}

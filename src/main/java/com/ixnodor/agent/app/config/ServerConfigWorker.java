/*
 * Fetches the server settings on a background thread that retries on failure, the same way as the
 * CDN worker but against the server config URL, and passes the reply to ServerConfig. process
 * posts a request bean prepared in preProcess, reads the full response and returns whether parsing
 * succeeded. Only after a successful parse does it log the resulting ConfigModel and initialize
 * native crash handling.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;

import com.ixnodor.agent.app.base.AbstractRetryThread;
import com.ixnodor.agent.app.data.DataUtil;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MConfigRequestBean;
import com.ixnodor.agent.app.mobile.crash.NativeCrash;
import com.ixnodor.agent.app.util.DeviceUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ServerConfigWorker extends AbstractRetryThread{

    private Context mContext = null;
    private MConfigRequestBean configRequestBean = null;

    public ServerConfigWorker(String name, Context context) {
        super(name, true);
        this.mContext = context;

        setRetryCount(3);     //最大重试次数
        setRetrySleepTime(60 * 1000L);    //重试沉睡时间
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
     * Builds the request only once; later calls reuse it, so the app key and version are fixed at
     * first use for this worker.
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

        HttpURLConnection conn = DataUtil.getConn(ConfigModel.getInstance().getServerConfigUrl());

        configRequestBean = getConfigRequestBean();
        String configRequestStr = configRequestBean.toString();
        CLog.i("Config Request : %s", configRequestStr);

        // A missing connection returns false after the request has already been built and logged.
        if (conn == null) return false;

        try {
            // 用于发送配置请求
            final OutputStream outputStream = conn.getOutputStream();
            final BufferedOutputStream bos = new BufferedOutputStream(outputStream);
            //注意编码问题
            bos.write(configRequestStr.getBytes());
            bos.flush();
            bos.close();
            outputStream.close();

            // 接收回复请求
            final InputStream inputStream = conn.getInputStream();
            byte[] buffer = new byte[128];
            int length;
            // The reply is collected whole in 128-byte chunks and decoded once, so a multi-byte
            // character split across two chunks is not broken.
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            while ((length = inputStream.read(buffer)) != -1) {
                res.write(buffer, 0, length);
            }
            CLog.i("Config Data : "+res.toString());
            inputStream.close();

            ServerConfig serverConfig = new ServerConfig(mContext);
            boolean isSetParams = serverConfig.parse(res.toString());
            // NativeCrash.init runs only when parsing succeeded and a context is present; a
            // rejected or malformed reply never reaches it.
            if(isSetParams){
                CLog.i("ServerConfig success, CurrentConfig = %s",ConfigModel.getInstance().toString());
                if(mContext != null){
                    //初始化C层的信息crash信息
                    NativeCrash.init(mContext);
                }
            }
            return isSetParams;
        } catch (Exception e) {
            CLog.e("Exception = ", e);
            return false;
        } catch (Error e) {
            // Errors are caught too, so an Error during the exchange is logged and returned as
            // false instead of leaving process.
            CLog.e("Error = ", e);
            return false;
        } finally {
            // disconnect runs on every path once a connection exists, including after a parse
            // failure.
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

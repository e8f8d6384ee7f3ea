/*
 * Builds the two pieces every upload needs. One is a POST connection preset for a JSON body,
 * optionally marked as gzip-encoded. The other is a bean filled with the current device, app,
 * config and user snapshot. DataSendImpl uses both for event batches; UserInfoSendWorker uses the
 * plain connection.
 */
package com.ixnodor.agent.app.data;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.bean.MBasicBean;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class DataUtil {
    public static HttpURLConnection getConn(String url) {
        HttpURLConnection conn = null;
        try {
            // openConnection does not connect yet. Any failure here, such as a malformed URL or a
            // non-HTTP scheme failing the cast, returns null instead of throwing.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(8000);
            conn.setRequestProperty("Content-Type", "application/json");
        } catch (Exception e) {
            conn = null;
        }
        return conn;
    }

    public static HttpURLConnection getGzipConn(String url) {
        HttpURLConnection conn = getConn(url);
        if (conn != null) {
            // Only the header is added; the caller must gzip the body itself, as resend does.
            conn.setRequestProperty("Content-Encoding", "gzip");
        }
        return conn;
    }

    public static MBasicBean createBasicBean() {
        //创建公共bean
        MBasicBean mBasicBean = new MBasicBean();
        mBasicBean.setAccess(DeviceUtil.getAccess());
        mBasicBean.setApp_key(ConfigModel.getInstance().getAppKey());
        mBasicBean.setBranch(DeviceUtil.getOsVersion());
        // Creation time; batch senders overwrite it with the newest event time.
        mBasicBean.setCurrent_time(IxnodorTimer.getIxnodorTimeMilli());
        mBasicBean.setResolution(DeviceUtil.getScreen());
        mBasicBean.setMem_free(DeviceUtil.getAvailableMemSize());

        mBasicBean.setMem_used(CpuMemMonitor.getMemUsed());
        mBasicBean.setCpu_used(CpuMemMonitor.getCpuUsedPercent());

        mBasicBean.setDevice_name(DeviceUtil.getDeviceName());
        mBasicBean.setDevice_version(DeviceUtil.getDeviceVersion());
        mBasicBean.setVersion(DeviceUtil.getAppVersion());
        mBasicBean.setPackageName(DeviceUtil.getAppPackageName());
        mBasicBean.setIs_new(DeviceUtil.getIsNew());
        mBasicBean.setCpu_model(DeviceUtil.getCpuArch());
        mBasicBean.setCpu_arch(DeviceUtil.getCpuArch());
        mBasicBean.setOperator(DeviceUtil.getOperator());
        mBasicBean.setDevice_type(DeviceUtil.getDeviceType());
        mBasicBean.setRoot(DeviceUtil.getOsRoot());
        mBasicBean.setChannel(DeviceUtil.getChannel());
        mBasicBean.setOrientation(DeviceUtil.getOrientation());
        mBasicBean.setDump_energy(DeviceUtil.getDumpEnergy());
        mBasicBean.setUseful_space(DeviceUtil.getSDCardMemory());
        mBasicBean.setUid(DeviceUtil.getDeviceUUID());

        //取得DEV_VAL值
        mBasicBean.setDev_val(DeviceUtil.getDeviceUUIDValue());

        //设置应用使用轨迹为true
        mBasicBean.setIs_tracking(true);

        //获取上传用户信息id
        mBasicBean.setVip_id(UserInfoSendWorker.getUserInfoID());
        return mBasicBean;
    }
}

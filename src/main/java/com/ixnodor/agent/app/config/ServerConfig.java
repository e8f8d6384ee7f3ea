/*
 * Applies the server's settings reply to ConfigModel: feature flags, send policy, data retention
 * period and the HTTP domain whitelist. It then saves them through SPConfig and clears the stored
 * H5 cache. parse needs code 1000 and a non-empty object under "data"; otherwise it returns false
 * without touching the model. Every field read has a default, so a missing key resets that setting
 * instead of keeping the earlier value. Settings are written one at a time, so an exception midway
 * leaves those already set in the model and skips the save.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;

import com.ixnodor.agent.app.constant.SDKConst;
import com.ixnodor.agent.app.log.CLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerConfig implements IConfig{
    private Context mContext = null;

    public ServerConfig(Context context){
        mContext = context;
    }

    @Override
    public boolean parse(Object cfg)  {
        if(cfg == null) return false;

        try{
            JSONObject jobjCfg = new JSONObject(cfg.toString());

            int code = jobjCfg.optInt(SDKConst.ServerConst.SERVER_CONFIG_CODE, 0);
            if(code != 1000) return false;

            JSONObject configInfo = jobjCfg.optJSONObject(SDKConst.ServerConst.SERVER_CONFIG_DATA);
            if(configInfo == null || configInfo.length() <= 0) return false;

            // Each flag is on only when its value equals 1. Missing keys default to 1 for webview,
            // crash and anr and to 0 for the rest, so the first three come out on and the others
            // off.
            ConfigModel.getInstance().setOpenH5(configInfo.
                    optInt(SDKConst.ServerConst.SERVER_CONFIG_H5, 1) == 1);

            ConfigModel.getInstance().setOpenCrash(configInfo.
                    optInt(SDKConst.ServerConst.SERVER_CONFIG_CRASH, 1) == 1);

            ConfigModel.getInstance().setOpenAnr(configInfo.
                    optInt(SDKConst.ServerConst.SERVER_CONFIG_ANR, 1) == 1);

            ConfigModel.getInstance().setOpenSocket(configInfo.
                    optInt(SDKConst.ServerConst.SERVER_CONFIG_SOCKET, 0) == 1);

            ConfigModel.getInstance().setOpenPostParams(configInfo.
                    optInt(SDKConst.ServerConst.SERVER_CONFIG_POST_PARAMS, 0) == 1);

            ConfigModel.getInstance().setOpenCurl(configInfo.
                    optInt(SDKConst.ServerConst.SERVER_CONFIG_LIBCURL, 0) == 1);

            ConfigModel.getInstance().setOpenInteractive(configInfo.
                    optInt(SDKConst.ServerConst.SERVER_CONFIG_INTERACTIVE, 0) == 1);

            // Any nonzero license_expired marks the SDK as expired; zero or a missing key clears
            // the mark.
            ConfigModel.getInstance().setSdkExpired(
                    configInfo.optInt(SDKConst.ServerConst.SERVER_CONFIG_LICENSE_ENABLE, 0) == 0 ? false : true);

            //后台以分钟为单位,换算为毫秒
            ConfigModel.getInstance().setDataPeriod(
                    configInfo.optLong(SDKConst.ServerConst.SERVER_CONFIG_DATA_VALID, 60) * 60L * 1000L);

            JSONArray whiteList = configInfo.optJSONArray(SDKConst.ServerConst.SERVER_CONFIG_HTTP_WHITE_LIST);
            // Each domain is stored as both key and value, so duplicates collapse into one entry
            // and empty strings are skipped.
            HashMap<String, String> whiteDomainMap = new HashMap<String,String>();
            //如果字段存在，就set
            if(whiteList != null) {
                whiteDomainMap.clear();
                for (int i = 0; i < whiteList.length(); i++) {
                    String whiteDomain = whiteList.getString(i);
                    if (whiteDomain != null && !whiteDomain.equals("")) {
                        whiteDomainMap.put(whiteDomain, whiteDomain);
                    }
                }
            }

            //如果白名单不为空，把白名单值设上
            if(whiteDomainMap.isEmpty() || whiteDomainMap.size() <= 0){
                ConfigModel.getInstance().setHttpDomainMap(whiteDomainMap);
                ConfigModel.getInstance().setAddHttpHeader(false);
            }else {
                ConfigModel.getInstance().setHttpDomainMap(whiteDomainMap);
                ConfigModel.getInstance().setAddHttpHeader(true);
            }

            // post_interval is read in seconds, so the default of 60 becomes 60,000 ms.
            ConfigModel.getInstance().setDataSendInterval(
                    configInfo.optLong(SDKConst.ServerConst.SERVER_CONFIG_SEND_INTERVAL, 60) * 1000L);

            ConfigModel.getInstance().setFreeSendPolicy(
                    configInfo.optInt(SDKConst.ServerConst.SERVER_CONFIG_SEND_FREE, 0) == 1);

            ConfigModel.getInstance().setWifiSendPolicy(
                    configInfo.optInt(SDKConst.ServerConst.SERVER_CONFIG_SEND_WIFI, 0) == 1);

            // The save comes after every setter, so it runs on the complete new set of values.
            SPConfig.getInstance(mContext).saveToSP();

            //每次重新获取，清空缓存
            SPConfig.getInstance(mContext).cleanH5SP();

            return true;
        } catch (Exception e) {
            CLog.e("parse ServerConfig Data Exception = ", e);
        }
        return false;
    }
}

package com.ixnodor.agent.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.constant.SDKConst;
import com.ixnodor.agent.app.log.CLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the collector's last settings and CDN table in SharedPreferences, so a start without
 * network still runs with them; parse loads them back into ConfigModel.
 */
public class SPConfig implements IConfig {
    private final SharedPreferences sp;
    private final Context context;

    private SPConfig(Context context) {
        this.context = context.getApplicationContext();
        sp = this.context.getSharedPreferences(SDKConst.SPConst.SDK_SP_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * A view of the preferences of the given context; cheap, so one is made per call.
     */
    public static SPConfig getInstance(Context context) {
        return new SPConfig(context);
    }

    /**
     * cfg is not used: the source is the saved preferences. Returns false when nothing was saved.
     */
    @Override
    public boolean parse(Object cfg) {
        try {
            ConfigModel model = ConfigModel.getInstance();
            String cdn = sp.getString(SDKConst.SPConst.SDK_SP_CONFIG_CDN_KEYWORDS, null);
            if (cdn != null) {
                ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
                JSONObject jo = new JSONObject(cdn);
                Iterator<String> keys = jo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jo.getString(key));
                }
                model.setKeywordCdnNameMaps(map);
            }
            if (!sp.contains(SDKConst.SPConst.SDK_SP_CONFIG_LICENSE)) {
                return false;
            }
            model.setOpenH5(sp.getBoolean(SDKConst.SPConst.SDK_SP_CONFIG_WEBVIEW, model.isOpenH5()));
            model.setOpenCrash(sp.getBoolean(SDKConst.SPConst.SDK_SP_CONFIG_CRASH, model.isOpenCrash()));
            model.setOpenAnr(sp.getBoolean(SDKConst.SPConst.SDK_SP_CONFIG_ANR, model.isOpenAnr()));
            model.setOpenSocket(sp.getBoolean(SDKConst.SPConst.SDK_SP_CONFIG_SOCKET, model.isOpenSocket()));
            model.setOpenPostParams(sp.getBoolean(SDKConst.SPConst.SDK_SP_CONFIG_PARAMS, model.isOpenPostParams()));
            model.setOpenCurl(sp.getBoolean(SDKConst.SPConst.SDK_SP_CONFIG_CURL, model.isOpenCurl()));
            model.setOpenInteractive(sp.getBoolean(SDKConst.SPConst.SDK_SP_CONFIG_INTERACTIVE, model.isOpenInteractive()));
            model.setSdkExpired(sp.getBoolean(SDKConst.SPConst.SDK_SP_CONFIG_LICENSE, model.isSdkExpired()));
            model.setDataPeriod(sp.getLong(SDKConst.SPConst.SDK_SP_CONFIG_TIMELINESS, model.getDataPeriod()));
            model.setDataSendInterval(sp.getLong(SDKConst.SPConst.SDK_SP_CONFIG_INTERVAL, model.getDataSendInterval()));
            model.setFreeSendPolicy(sp.getBoolean(SDKConst.SPConst.SDK_SP_CONFIG_FREESEND, model.isFreeSendPolicy()));
            model.setWifiSendPolicy(sp.getBoolean(SDKConst.SPConst.SDK_SP_CONFIG_WIFISEND, model.isWifiSendPolicy()));
            HashMap<String, String> whiteDomainMap = new HashMap<String, String>();
            String whiteList = sp.getString(SDKConst.SPConst.SDK_SP_CONFIG_WHITELIST, "");
            for (String domain : whiteList.split(SDKConst.WHITE_DOMAIN_SPLIT)) {
                if (!domain.equals("")) {
                    whiteDomainMap.put(domain, domain);
                }
            }
            model.setHttpDomainMap(whiteDomainMap);
            model.setAddHttpHeader(!whiteDomainMap.isEmpty());
            return true;
        } catch (Exception e) {
            CLog.e("parse SPConfig Exception = ", e);
        }
        return false;
    }

    public void saveToSP() {
        ConfigModel model = ConfigModel.getInstance();
        StringBuilder whiteList = new StringBuilder();
        for (String domain : model.getHttpDomainMap().keySet()) {
            if (whiteList.length() > 0) {
                whiteList.append(SDKConst.WHITE_DOMAIN_SPLIT);
            }
            whiteList.append(domain);
        }
        sp.edit()
                .putBoolean(SDKConst.SPConst.SDK_SP_CONFIG_WEBVIEW, model.isOpenH5())
                .putBoolean(SDKConst.SPConst.SDK_SP_CONFIG_CRASH, model.isOpenCrash())
                .putBoolean(SDKConst.SPConst.SDK_SP_CONFIG_ANR, model.isOpenAnr())
                .putBoolean(SDKConst.SPConst.SDK_SP_CONFIG_SOCKET, model.isOpenSocket())
                .putBoolean(SDKConst.SPConst.SDK_SP_CONFIG_PARAMS, model.isOpenPostParams())
                .putBoolean(SDKConst.SPConst.SDK_SP_CONFIG_CURL, model.isOpenCurl())
                .putBoolean(SDKConst.SPConst.SDK_SP_CONFIG_INTERACTIVE, model.isOpenInteractive())
                .putBoolean(SDKConst.SPConst.SDK_SP_CONFIG_LICENSE, model.isSdkExpired())
                .putLong(SDKConst.SPConst.SDK_SP_CONFIG_TIMELINESS, model.getDataPeriod())
                .putLong(SDKConst.SPConst.SDK_SP_CONFIG_INTERVAL, model.getDataSendInterval())
                .putBoolean(SDKConst.SPConst.SDK_SP_CONFIG_FREESEND, model.isFreeSendPolicy())
                .putBoolean(SDKConst.SPConst.SDK_SP_CONFIG_WIFISEND, model.isWifiSendPolicy())
                .putString(SDKConst.SPConst.SDK_SP_CONFIG_WHITELIST, whiteList.toString())
                .commit();
    }

    public void saveCdnToSP() {
        sp.edit().putString(SDKConst.SPConst.SDK_SP_CONFIG_CDN_KEYWORDS,
                new JSONObject(ConfigModel.getInstance().getKeywordCdnNameMaps()).toString()).commit();
    }

    /**
     * Clears the WebView (H5) preferences, which belong to the settings they were kept under.
     */
    public void cleanH5SP() {
        context.getSharedPreferences(SDKConst.SPConst.SDK_SP_CONFIG_WEBVIEW, Context.MODE_PRIVATE).edit().clear().commit();
    }
}

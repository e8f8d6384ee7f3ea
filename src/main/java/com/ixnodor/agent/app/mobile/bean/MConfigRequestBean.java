package com.ixnodor.agent.app.mobile.bean;

import org.json.JSONObject;

/**
 * Body of the settings and CDN requests: the app key and the app's version.
 */
public class MConfigRequestBean {
    private String appKey = "";
    private String appVer = "";

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("app_key", appKey == null ? "" : appKey);
            jo.put("app_ver", appVer == null ? "" : appVer);
            jo.put("os", "android");
        } catch (Exception e) {
        }
        return jo.toString();
    }
}

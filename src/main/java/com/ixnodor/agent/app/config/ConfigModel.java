package com.ixnodor.agent.app.config;

import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's settings in force: the manual settings from ConfigOption (through ManualConfig),
 * then the collector's settings (ServerConfig, ServerCdn) and the cached ones (SPConfig).
 */
public class ConfigModel {
    private static volatile ConfigModel instance;

    private volatile String appKey;
    private volatile String domain = "";
    private volatile String dataUri = "";
    private volatile String userUri = "";
    private volatile String configUri = "";
    private volatile String timerUri = "";
    private volatile String jsUri = "";
    private volatile String cdnUri = "";

    /** 1: the probe script is fetched from the collector and kept locally ("local"). */
    private volatile int jsCodeType = 1;
    private volatile String jsInjectMode = "code";
    private volatile String jsInjectPosition = "body";
    private volatile String jsString;

    private volatile boolean encrypted = false;
    private volatile boolean crashBeforeQuitApp = false;

    // Collect switches; the defaults are those ServerConfig uses for a missing field.
    private volatile boolean openH5 = true;
    private volatile boolean openCrash = true;
    private volatile boolean openAnr = true;
    private volatile boolean openSocket = false;
    private volatile boolean openPostParams = false;
    private volatile boolean openCurl = false;
    private volatile boolean openInteractive = false;

    private volatile boolean sdkExpired = false;
    private volatile long dataPeriod = 60 * 60 * 1000L;
    private volatile long dataSendInterval = 60 * 1000L;
    private volatile boolean freeSendPolicy = false;
    private volatile boolean wifiSendPolicy = false;
    private volatile boolean addHttpHeader = false;
    private volatile HashMap<String, String> httpDomainMap = new HashMap<String, String>();
    private volatile ConcurrentHashMap<String, String> keywordCdnNameMaps = new ConcurrentHashMap<String, String>();

    private ConfigModel() {
    }

    public static ConfigModel getInstance() {
        if (instance == null) {
            synchronized (ConfigModel.class) {
                if (instance == null) {
                    instance = new ConfigModel();
                }
            }
        }
        return instance;
    }

    /**
     * Collect types as the beans and processors report them: 1 crash, 2 ANR, 3 WebView, 8 socket,
     * 10 HTTP request parameters, 15-19 interaction (thread, JSON, image, db). Every other type
     * (general data, HTTP, pages, events, sessions, start-up) is always collected.
     */
    public boolean isCollect(int collectType) {
        switch (collectType) {
            case 1:
                return openCrash;
            case 2:
                return openAnr;
            case 3:
                return openH5;
            case 8:
                return openSocket;
            case 10:
                return openPostParams;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return openInteractive;
            default:
                return true;
        }
    }

    /**
     * True when the tracing header is on and the url's host is one of the white-listed domains.
     */
    public boolean isAddHeader(String url) {
        if (!addHttpHeader || url == null) {
            return false;
        }
        try {
            String host = new URL(url).getHost();
            for (String domain : httpDomainMap.keySet()) {
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public String getServerConfigUrl() {
        return domain + configUri;
    }

    public String getCdnUrl() {
        return domain + cdnUri;
    }

    public String getDataUrl() {
        return domain + dataUri;
    }

    public String getUserInfoUrl() {
        return domain + userUri;
    }

    public String getTimerUrl() {
        return domain + timerUri;
    }

    public String getJsUrl() {
        return domain + jsUri;
    }

    public String getJSInjectPositionStr() {
        return "head".equalsIgnoreCase(jsInjectPosition) ? "head" : "body";
    }

    public boolean isAllowInjectLink() {
        return "link".equalsIgnoreCase(jsInjectMode);
    }

    public boolean isAllowInjectJSResource() {
        return "resource".equalsIgnoreCase(jsInjectMode);
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain == null ? "" : domain;
    }

    public void setDataUri(String dataUri) {
        this.dataUri = dataUri;
    }

    public void setUserUri(String userUri) {
        this.userUri = userUri;
    }

    public void setConfigUri(String configUri) {
        this.configUri = configUri;
    }

    public void setTimerUri(String timerUri) {
        this.timerUri = timerUri;
    }

    public void setJsUri(String jsUri) {
        this.jsUri = jsUri;
    }

    public void setCdnUri(String cdnUri) {
        this.cdnUri = cdnUri;
    }

    public int getJsCodeType() {
        return jsCodeType;
    }

    public void setJsCodeType(int jsCodeType) {
        this.jsCodeType = jsCodeType;
    }

    public void setJsInjectMode(String jsInjectMode) {
        this.jsInjectMode = jsInjectMode;
    }

    public void setJsInjectPosition(String jsInjectPosition) {
        this.jsInjectPosition = jsInjectPosition;
    }

    public String getJsString() {
        return jsString;
    }

    public void setJsString(String jsString) {
        this.jsString = jsString;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public boolean isCrashBeforeQuitApp() {
        return crashBeforeQuitApp;
    }

    public void setCrashBeforeQuitApp(boolean crashBeforeQuitApp) {
        this.crashBeforeQuitApp = crashBeforeQuitApp;
    }

    public boolean isOpenH5() {
        return openH5;
    }

    public void setOpenH5(boolean openH5) {
        this.openH5 = openH5;
    }

    public boolean isOpenCrash() {
        return openCrash;
    }

    public void setOpenCrash(boolean openCrash) {
        this.openCrash = openCrash;
    }

    public boolean isOpenAnr() {
        return openAnr;
    }

    public void setOpenAnr(boolean openAnr) {
        this.openAnr = openAnr;
    }

    public boolean isOpenSocket() {
        return openSocket;
    }

    public void setOpenSocket(boolean openSocket) {
        this.openSocket = openSocket;
    }

    public boolean isOpenPostParams() {
        return openPostParams;
    }

    public void setOpenPostParams(boolean openPostParams) {
        this.openPostParams = openPostParams;
    }

    public boolean isOpenCurl() {
        return openCurl;
    }

    public void setOpenCurl(boolean openCurl) {
        this.openCurl = openCurl;
    }

    public boolean isOpenInteractive() {
        return openInteractive;
    }

    public void setOpenInteractive(boolean openInteractive) {
        this.openInteractive = openInteractive;
    }

    public boolean isSdkExpired() {
        return sdkExpired;
    }

    public void setSdkExpired(boolean sdkExpired) {
        this.sdkExpired = sdkExpired;
    }

    public long getDataPeriod() {
        return dataPeriod;
    }

    public void setDataPeriod(long dataPeriod) {
        this.dataPeriod = dataPeriod;
    }

    public long getDataSendInterval() {
        return dataSendInterval;
    }

    public void setDataSendInterval(long dataSendInterval) {
        this.dataSendInterval = dataSendInterval;
    }

    public boolean isFreeSendPolicy() {
        return freeSendPolicy;
    }

    public void setFreeSendPolicy(boolean freeSendPolicy) {
        this.freeSendPolicy = freeSendPolicy;
    }

    public boolean isWifiSendPolicy() {
        return wifiSendPolicy;
    }

    public void setWifiSendPolicy(boolean wifiSendPolicy) {
        this.wifiSendPolicy = wifiSendPolicy;
    }

    public void setAddHttpHeader(boolean addHttpHeader) {
        this.addHttpHeader = addHttpHeader;
    }

    public HashMap<String, String> getHttpDomainMap() {
        return httpDomainMap;
    }

    public void setHttpDomainMap(HashMap<String, String> httpDomainMap) {
        this.httpDomainMap = httpDomainMap;
    }

    public ConcurrentHashMap<String, String> getKeywordCdnNameMaps() {
        return keywordCdnNameMaps;
    }

    public void setKeywordCdnNameMaps(ConcurrentHashMap<String, String> keywordCdnNameMaps) {
        this.keywordCdnNameMaps = keywordCdnNameMaps;
    }

    @Override
    public String toString() {
        return "{appKey=" + appKey + ", domain=" + domain + ", jsCodeType=" + jsCodeType
                + ", jsInjectMode=" + jsInjectMode + ", jsInjectPosition=" + jsInjectPosition
                + ", encrypted=" + encrypted + ", crashBeforeQuitApp=" + crashBeforeQuitApp
                + ", h5=" + openH5 + ", crash=" + openCrash + ", anr=" + openAnr + ", socket=" + openSocket
                + ", params=" + openPostParams + ", curl=" + openCurl + ", interactive=" + openInteractive
                + ", sdkExpired=" + sdkExpired + ", dataPeriod=" + dataPeriod
                + ", dataSendInterval=" + dataSendInterval + ", freeSend=" + freeSendPolicy
                + ", wifiSend=" + wifiSendPolicy + ", addHttpHeader=" + addHttpHeader
                + ", whiteList=" + httpDomainMap.keySet() + ", cdn=" + keywordCdnNameMaps + "}";
    }
}

/*
 * Holds the options a host app passes into configuration: app key, report domain, debug and
 * log-split flags, JS injection settings, endpoint paths, and the encryption and crash flags.
 * Every field starts at a default, several of them taken from SDK constants, so configInit can use
 * a no-argument instance when the caller passes null. Most setters return this so calls can be
 * chained; setAppKey, setDomain and setDebug return void.
 */
package com.ixnodor.agent.app.config;

import com.ixnodor.agent.app.constant.SDKConst;
import com.ixnodor.agent.app.log.CLog;

public class ConfigOption {
    /**
     * If ConfManager.configInit finds this empty, it skips manual configuration and only logs a
     * warning.
     */
    private String appKey;
    //服务端域名
    private String domain;

    private boolean debug = false;

    /**
     * The value is copied from the logger when the object is constructed, so a later change to
     * CLog does not reach an existing instance.
     */
    private boolean logSplit = CLog.isLogSplit();

    private String jsCodeType = "local";

    private String jsInjectMode = "code"; //默认js插桩字符串模式

    private String jsInjectPosition = "body"; //默认js插桩BODY

    /**
     * Each endpoint path below starts at its SDK constant and can be overridden with its chained
     * setter before the option is passed to configInit.
     */
    private String dataUri = SDKConst.URIConst.DATA_PARAM_DEF;

    private String userUri = SDKConst.URIConst.USER_PARAM_DEF;

    private String configUri = SDKConst.URIConst.CONFIG_PARAM_DEF;

    private String timerUri = SDKConst.URIConst.TIMER_PARAM_DEF;

    private String jsUri = SDKConst.URIConst.H5_JS_URI_DEF;

    private String cdnUri = SDKConst.URIConst.CDN_URI_DEF;

    private boolean encrypted = false;

    private boolean crashBeforeQuit = false;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getDomain() {
        return this.domain;
    }

    /**
     * This starts as null, and configInit substitutes the default report domain only for null, so
     * an empty string set here is kept as it is.
     */
    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Returns this so setters can be chained, for example new
     * ConfigOption().setLogSplit(true).setEncrypted(true).
     */
    public ConfigOption setLogSplit(boolean logSplit) {
        this.logSplit = logSplit;
        return this;
    }

    /**
     * The value is stored unchecked as a free string; its default is "local".
     */
    public ConfigOption setJsCodeType(String jsCodeType) {
        this.jsCodeType = jsCodeType;
        return this;
    }

    public ConfigOption setJsInjectMode(String jsInjectMode) {
        this.jsInjectMode = jsInjectMode;
        return this;
    }

    public ConfigOption setJsInjectPosition(String jsInjectPosition) {
        this.jsInjectPosition = jsInjectPosition;
        return this;
    }

    public ConfigOption setDataUri(String dataUri) {
        this.dataUri = dataUri;
        return this;
    }

    public ConfigOption setUserUri(String userUri) {
        this.userUri = userUri;
        return this;
    }

    public ConfigOption setCdnUri(String cdnUri) {
        this.cdnUri = cdnUri;
        return this;
    }

    public ConfigOption setConfigUri(String configUri) {
        this.configUri = configUri;
        return this;
    }

    public ConfigOption setTimerUri(String timerUri) {
        this.timerUri = timerUri;
        return this;
    }

    public ConfigOption setJsUri(String jsUri) {
        this.jsUri = jsUri;
        return this;
    }

    public ConfigOption setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }

    public ConfigOption setCrashBeforeQuit(boolean crashBeforeQuit) {
        this.crashBeforeQuit = crashBeforeQuit;
        return this;
    }

    public boolean isLogSplit() {
        return logSplit;
    }

    public String getJsCodeType() {
        return jsCodeType;
    }

    public String getJsInjectMode() {
        return jsInjectMode;
    }

    public String getJsInjectPosition() {
        return jsInjectPosition;
    }

    public String getDataUri() {
        return dataUri;
    }

    public String getUserUri() {
        return userUri;
    }

    public String getCdnUri() {
        return cdnUri;
    }

    public String getConfigUri() {
        return configUri;
    }

    public String getTimerUri() {
        return timerUri;
    }

    public String getJsUri() {
        return jsUri;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public boolean isCrashBeforeQuit() {
        return crashBeforeQuit;
    }
}

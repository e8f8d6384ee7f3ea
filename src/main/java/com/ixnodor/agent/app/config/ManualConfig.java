package com.ixnodor.agent.app.config;

import com.ixnodor.agent.app.log.CLog;

/**
 * Carries the values of the app's ConfigOption into ConfigModel and CLog.
 */
public class ManualConfig {

    public void manualConfigInit(ConfigOption option) {
        ConfigModel model = ConfigModel.getInstance();
        model.setAppKey(option.getAppKey());
        model.setDomain(option.getDomain());
        model.setDataUri(option.getDataUri());
        model.setUserUri(option.getUserUri());
        model.setConfigUri(option.getConfigUri());
        model.setTimerUri(option.getTimerUri());
        model.setJsUri(option.getJsUri());
        model.setCdnUri(option.getCdnUri());
        // The option names the script's source; only "local" (fetched and cached) is type 1.
        model.setJsCodeType("local".equalsIgnoreCase(option.getJsCodeType()) ? 1 : 0);
        model.setJsInjectMode(option.getJsInjectMode());
        model.setJsInjectPosition(option.getJsInjectPosition());
        model.setEncrypted(option.isEncrypted());
        model.setCrashBeforeQuitApp(option.isCrashBeforeQuit());
        CLog.setDebug(option.isDebug());
        CLog.setLogSplit(option.isLogSplit());
    }
}

/*
 * Builds the agent configuration from the caller's options. A null option is replaced by defaults.
 * Manual settings are applied only when an app key is present, with a default report domain filled
 * in if none was set. Stored preferences are parsed next, and when the JS code type is 1 the
 * script is loaded on a new background thread.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;
import android.util.Log;

import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.util.StringUtil;

public class ConfManager {

    public static void configInit(Context context, ConfigOption option) {
        if (option == null) {
            option = new ConfigOption();
        }

        if (StringUtil.isEmpty(option.getAppKey())) {
            Log.w("[IXNODOR]", "AppKey is empty.");
        } else {
            ManualConfig manualConfig = new ManualConfig();

            if (null == option.getDomain()) {
                // 未设置域名时使用默认上报地址
                option.setDomain("https://collector.example");
            }

            manualConfig.manualConfigInit(option);
        }

        // This runs whether or not the app key was present, so stored configuration is parsed even
        // after the warning.
        SPConfig.getInstance(context).parse(null);

        CLog.i("Config = %s", ConfigModel.getInstance().toString());

        /**
         * 在后台线程中获取js脚本
         */
        if (ConfigModel.getInstance().getJsCodeType() == 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SPJSCode.getInstance(context).parse(null);
                }
            }).start();
        }
    }
}

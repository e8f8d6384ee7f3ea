package com.ixnodor.agent.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.constant.SDKConst;

/**
 * Remembers whether the app has started before: the first start is a first-install start.
 */
public class SPStartupConfig {
    private final SharedPreferences sp;

    private SPStartupConfig(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SDKConst.SPConst.SDK_SP_CONFIG_STARTUP, Context.MODE_PRIVATE);
    }

    /**
     * A view of the preferences of the given context; cheap, so one is made per call.
     */
    public static SPStartupConfig getInstance(Context context) {
        return new SPStartupConfig(context);
    }

    public boolean isFirstStartup() {
        return sp.getBoolean(SDKConst.SPConst.SDK_SP_CONFIG_STARTUP_FIRST, true);
    }

    public void saveToSP() {
        sp.edit().putBoolean(SDKConst.SPConst.SDK_SP_CONFIG_STARTUP_FIRST, false).commit();
    }
}

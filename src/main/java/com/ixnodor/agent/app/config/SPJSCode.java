package com.ixnodor.agent.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.constant.SDKConst;

/**
 * Keeps the collector's probe script; parse loads the kept script into ConfigModel.
 */
public class SPJSCode implements IConfig {
    private final SharedPreferences sp;

    private SPJSCode(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SDKConst.SPConst.SDK_SP_JSCODE, Context.MODE_PRIVATE);
    }

    /**
     * A view of the preferences of the given context; cheap, so one is made per call.
     */
    public static SPJSCode getInstance(Context context) {
        return new SPJSCode(context);
    }

    @Override
    public boolean parse(Object cfg) {
        String js = sp.getString(SDKConst.SPConst.SDK_SP_JSCODE_STR, null);
        if (js == null) {
            return false;
        }
        ConfigModel.getInstance().setJsString(js);
        return true;
    }

    public void saveToSP(String js) {
        sp.edit().putString(SDKConst.SPConst.SDK_SP_JSCODE_STR, js).commit();
    }
}

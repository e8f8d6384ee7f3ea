/*
 * Turns the server's CDN reply into a keyword-to-CDN-name map, installs it in the shared
 * ConfigModel and then persists it through SPConfig. parse accepts any object whose toString is
 * JSON, requires code 1000 and an array under "data", and returns true only after the new map has
 * been set and saved. A rejected or malformed reply returns false and leaves the previous map in
 * place.
 */
package com.ixnodor.agent.app.config;

import android.content.Context;

import com.ixnodor.agent.app.constant.SDKConst;
import com.ixnodor.agent.app.log.CLog;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCdn implements IConfig{

    private Context mContext = null;

    public ServerCdn(Context context){
        mContext = context;
    }

    @Override
    public boolean parse(Object cfg) {
        if(cfg == null) return false;

        try {
            JSONObject jobjCfg = new JSONObject(cfg.toString());

            int code = jobjCfg.optInt(SDKConst.ServerConst.SERVER_CONFIG_CODE, 0);
            if(code != 1000) return false;

            JSONArray configArray = jobjCfg.optJSONArray(SDKConst.ServerConst.SERVER_CONFIG_DATA);
            if(configArray == null) return false;

            // An empty array is a valid reply: it replaces the current map with an empty one and
            // saves it, so every CDN keyword is dropped.
            if(configArray.length() == 0){
                ConfigModel.getInstance().setKeywordCdnNameMaps(new ConcurrentHashMap<String, String>());
                SPConfig.getInstance(mContext).saveCdnToSP();
                return true;
            }

            ConcurrentHashMap<String, String>cdnKeywordNames = new ConcurrentHashMap<String, String>();

            for(int i = 0; i < configArray.length(); i++) {
                JSONObject jobj = configArray.getJSONObject(i);

                String cdnName = jobj.optString(SDKConst.ServerCDNConst.SERVER_CDN_NAME, null);
                // Entries with a missing or blank name or keyword string are skipped instead of
                // failing the whole reply.
                if(cdnName == null || cdnName.trim().equals("")) continue;

                String cdnKeywords = jobj.optString(SDKConst.ServerCDNConst.SERVER_CDN_KEYWORDS, null);
                if(cdnKeywords == null || cdnKeywords.trim().equals("")) continue;

                // Keywords are trimmed before and after splitting on the comma, so " a, b " maps
                // both "a" and "b" to this name. A keyword repeated in a later entry overwrites
                // the earlier name.
                String[] split = cdnKeywords.trim().split(SDKConst.CDN_KEYWORD_SPLIT);
                for(int j=0 ; j<split.length ; j++) {
                    cdnKeywordNames.put(split[j].trim(), cdnName);
                }
            }

            ConfigModel.getInstance().setKeywordCdnNameMaps(cdnKeywordNames);
            CLog.i("Current CDN = [%s]",ConfigModel.getInstance().getKeywordCdnNameMaps());
            SPConfig.getInstance(mContext).saveCdnToSP();
            return true;
        } catch (Exception e) {
            CLog.e("parse ServerCdn Data Exception = ", e);
        }
        return false;
    }
}

package com.ixnodor.agent.app.util;

import org.json.JSONObject;

public class CWUtil {

    /**
     * HTTP status codes from 400 up are errors.
     */
    public static boolean isHttpError(int responseCode) {
        return responseCode >= 400;
    }

    /**
     * A crash record read back for upload, rebuilt without its empty fields; null when it holds
     * none, so the record is sent as stored.
     */
    public static String getResetCrash(JSONObject crash) {
        if (crash == null) {
            return null;
        }
        JSONObject reset = new JSONObject();
        boolean changed = false;
        java.util.Iterator<String> keys = crash.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = crash.get(key);
                if (value == JSONObject.NULL || "".equals(value)) {
                    changed = true;
                } else {
                    reset.put(key, value);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return changed ? reset.toString() : null;
    }
}

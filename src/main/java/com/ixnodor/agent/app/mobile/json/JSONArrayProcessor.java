/*
 * Wraps each org.json JSONArray constructor used by instrumented code. When isCollect(17) is
 * false, the array is built directly with no timing. Otherwise the construction is bracketed by
 * IxnodorTimer readings, and insertJSONEvent reports it to InteractionManager as a json event. A
 * constructor that throws JSONException propagates before insertJSONEvent runs, so a failed parse
 * records nothing.
 */
package com.ixnodor.agent.app.mobile.json;

import android.os.Build;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.interaction.InteractionManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class JSONArrayProcessor {
    public static JSONArray JSONArrayInjector(String className, String methodName) {
        if (!ConfigModel.getInstance().isCollect(17)) {
            return new JSONArray();
        }
        // The start is read before the array is built, so the recorded duration covers the
        // constructor; for an empty array it is near zero.
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONArray jsonArray = new JSONArray();
        insertJSONEvent(startTimeMilli,className,methodName);
        return jsonArray;
    }

    public static JSONArray JSONArrayInjector(Collection from, String className, String methodName) {
        if (!ConfigModel.getInstance().isCollect(17)) {
            return new JSONArray(from);
        }
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONArray result = new JSONArray(from);
        insertJSONEvent(startTimeMilli,className,methodName);
        return result;
    }

    public static JSONArray JSONArrayInjector(JSONTokener readFrom, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(17)) {
            return new JSONArray(readFrom);
        }
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONArray result = new JSONArray(readFrom);
        insertJSONEvent(startTimeMilli,className,methodName);
        return result;
    }

    public static JSONArray JSONArrayInjector(String json, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(17)) {
            return new JSONArray(json);
        }
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONArray result = new JSONArray(json);
        insertJSONEvent(startTimeMilli,className,methodName);
        return result;
    }

    public static JSONArray JSONArrayInjector(Object object, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(17)) {
            return new JSONArray(object);
        }
        // With collection enabled, this overload returns null on SDK_INT 18 or lower and records
        // no event. With collection disabled, it builds the array on any API level.
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;

        if (currentapiVersion <= 18) {
            return null;
        }
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONArray result = new JSONArray(object);
        insertJSONEvent(startTimeMilli,className,methodName);
        return result;
    }

    /**
     * Duration is the IxnodorTimer reading taken here minus startTimeMilli; for example, a start
     * of 5000 and an end of 5003 record 3 ms. The event is always labelled org.json.JSONArray and
     * JSONArray, with event type json.
     */
    public static void insertJSONEvent(long startTimeMilli, String className, String methodName) {
        long endTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        String eventType = "json";
        String eventClassName = "org.json.JSONArray";
        String eventMethodName = "JSONArray";
        InteractionManager.insertCommonEvent(startTimeMilli, endTimeMilli - startTimeMilli, eventClassName, eventMethodName, eventType);
    }
}

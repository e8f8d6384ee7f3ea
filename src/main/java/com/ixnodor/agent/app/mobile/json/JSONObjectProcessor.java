/*
 * Wraps each org.json JSONObject constructor used by instrumented code. When isCollect(17) is
 * false, the object is built directly with no timing. Otherwise construction is timed with
 * IxnodorTimer and reported to InteractionManager through insertJSONEvent. If the constructor
 * throws JSONException, the exception reaches the caller and no event is recorded. Recording
 * errors are absorbed inside InteractionManager, so they never change the returned object.
 */
package com.ixnodor.agent.app.mobile.json;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.interaction.InteractionManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONObjectProcessor {
    public static JSONObject JSONObjectInjector(String className, String methodName) {
        if (!ConfigModel.getInstance().isCollect(17)) {
            return new JSONObject();
        }
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject jsonObject = new JSONObject();
        insertJSONEvent(startTimeMilli,className,methodName);
        return jsonObject;
    }

    public static JSONObject JSONObjectInjector(Map copyFrom, String className, String methodName) {
        if (!ConfigModel.getInstance().isCollect(17)) {
            return new JSONObject(copyFrom);
        }
        // Timing brackets only the constructor, so for a Map the measured span includes copying
        // every entry.
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject result = new JSONObject(copyFrom);
        insertJSONEvent(startTimeMilli,className,methodName);
        return result;
    }

    public static JSONObject JSONObjectInjector(JSONTokener readFrom, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(17)) {
            return new JSONObject(readFrom);
        }
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject result = new JSONObject(readFrom);
        insertJSONEvent(startTimeMilli,className,methodName);
        return result;
    }

    public static JSONObject JSONObjectInjector(String json, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(17)) {
            return new JSONObject(json);
        }
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject result = new JSONObject(json);
        insertJSONEvent(startTimeMilli,className,methodName);
        return result;
    }

    /**
     * This overload copies only the mappings for the listed names out of jo; the measured duration
     * covers that copy.
     */
    public static JSONObject JSONObjectInjector(JSONObject jo, String[] names, String className, String methodName) throws JSONException {
        if (!ConfigModel.getInstance().isCollect(17)) {
            return new JSONObject(jo, names);
        }
        long startTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        JSONObject result = new JSONObject(jo, names);
        insertJSONEvent(startTimeMilli,className,methodName);
        return result;
    }

    /**
     * Duration is the IxnodorTimer reading taken here minus startTimeMilli; for example, a start
     * of 2000 and an end of 2012 record 12 ms. The event is always labelled org.json.JSONObject
     * and JSONObject, with type json.
     */
    public static void insertJSONEvent(long startTimeMilli, String className, String methodName) {
        long endTimeMilli = IxnodorTimer.getIxnodorTimeMilli();
        String eventType = "json";
        String eventClassName = "org.json.JSONObject";
        String eventMethodName = "JSONObject";
        InteractionManager.insertCommonEvent(startTimeMilli, endTimeMilli - startTimeMilli, eventClassName, eventMethodName, eventType);
    }
}

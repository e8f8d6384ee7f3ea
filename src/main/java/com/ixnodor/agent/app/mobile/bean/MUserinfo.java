/*
 * Holds an app key, a device uid, a user id and optional extra attributes, and serializes them
 * with the user fields nested inside a user_info object. The bean carries no timestamp, so
 * correctTime does nothing and getEffectiveTime returns 0.
 */
package com.ixnodor.agent.app.mobile.bean;

import java.util.Map;

public class MUserinfo extends BaseBean {
    public final static String jsonPropName = "userinfo";

    private String app_key; // 产品app_key

    // 设备uid
    private String uid;

    // 用户id
    private String id;

    // id的额外属性
    private Map<String, String> ext_user_info;

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, String> getExt_user_info() {
        return ext_user_info;
    }

    public void setExt_user_info(Map<String, String> ext_user_info) {
        this.ext_user_info = ext_user_info;
    }

    /**
     * Builds the nested object by hand. cwsa_user_id comes first, then one entry for each
     * ext_user_info key in the map's iteration order, each written through parseToStringStartMark.
     * A null map leaves only the id.
     */
    private String userInfoToString(){
        StringBuilder sb = new StringBuilder();
        sb.append("\"").append("user_info").append("\"").append(":");
        sb.append("{");

        // 放入默认值
        sb.append(parseToString("cwsa_user_id", id));
        // 放入其他值
        if (ext_user_info != null) {
            for (String key : ext_user_info.keySet()) {
                sb.append(parseToStringStartMark(key, ext_user_info.get(key)));
            }
        }
        sb.append("}");

        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(parseToStringAndMark("app_key", app_key));
        sb.append(parseToStringAndMark("uid_raw", uid));
        // user_info is appended as the last member, after app_key and uid_raw.
        sb.append(userInfoToString());
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void correctTime(boolean isHook, long issueTimeOffset) {

    }

    @Override
    public long getEffectiveTime() {
        return 0;
    }

    @Override
    public String getLogMark() {
        return "UserInfo Data";
    }

    @Override
    public String getBeanProName() {
        return jsonPropName;
    }

    @Override
    public int getCollectType() {
        return 0;
    }
}

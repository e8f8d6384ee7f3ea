/*
 * Base for beans that serialize themselves by hand into JSON-style text. Subclasses supply the
 * property name, log label, collect type, effective time and time correction, and they build their
 * output from parseToString and its comma-adding variants.
 */
package com.ixnodor.agent.app.mobile.bean;

import java.util.List;

public abstract class BaseBean {

    public static final String q = "\"";
    public static final String SESSION_ID = "ses_id";

    abstract public String getBeanProName();

    abstract public String getLogMark();

    /*
     * 数据类型， 1：单次走势（性能类型），2：聚合（结构类型）
     * */
    abstract public int getCollectType();

    abstract public long getEffectiveTime();

    /**
     * 时间矫正
     *
     * @param realDeviationTime 真实的偏差时间，有的存储为实际时间没有偏差，这种的时间不用矫正。只有本身存在偏差时间才进行时间校正
     */
    abstract public void correctTime(boolean isAbnormal, long realDeviationTime);

    /*
     * 转化为字符串，每个字段后面带逗号
     * */
    public String parseToStringAndMark(String key, Object value) {
        return parseToString(key, value) + ",";
    }

    /*
     * 转化为字符串，每个字段前面带逗号
     * */
    public String parseToStringStartMark(String key, Object value) {
        return "," + parseToString(key, value);
    }

    /*
     * 普通转换
     * */
    public String parseToString(String key, Object value) {
        // Strings are quoted but not escaped, and the text null in any case, or a real null,
        // becomes an empty quoted value. Lists and other values are written unquoted through
        // toString, so key ia with value 1 gives "ia":1.
        String result;
        if (value instanceof String) {
            if ("null".equalsIgnoreCase((String) value)) {
                return q + key + q + ":" + q + "" + q;
            }
            result = q + key + q + ":" + q + value.toString() + q;
        } else if (value instanceof List) {
            result = q + key + q + ":" + value.toString();
        } else if (value == null) {
            result = q + key + q + ":" + "\"\"";
        } else {
            result = q + key + q + ":" + value.toString();
        }
        return result;
    }
}

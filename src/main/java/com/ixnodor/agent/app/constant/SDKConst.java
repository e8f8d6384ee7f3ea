/*
 * Holds the string keys and defaults shared by the SDK, grouped in nested classes. The groups are
 * default server domains and API paths, keys for local configuration, keys for stored settings,
 * and JSON field names in the server's settings and CDN replies, plus a few separators and numeric
 * defaults. ServerConfig and ServerCdn look up the ServerConst and ServerCDNConst values, so
 * changing one changes which reply field is read. The nested classes are not static but hold only
 * constant strings, so callers reach them through the class name without an instance.
 */
package com.ixnodor.agent.app.constant;

public class SDKConst {

    //SDK URL配置
    public class URIConst {
        public static final String USER_DOMAIN_DEF   = "https://portal.vendor.example";
        public static final String LIVE_DATA_DEF     = "/broadCast";
        public static final String DATA_DOMAIN_DEF   = "https://collector.vendor.example";
        public static final String DATA_PARAM_DEF    = "/api/v2/mobile/sdk";
        public static final String USER_PARAM_DEF    = "/api/v2/mobile/sdk/user_info";
        public static final String CONFIG_PARAM_DEF  = "/api/v2/mobile/setting";
        public static final String CDN_URI_DEF       = "/api/v2/mobile/sdk/cdn_provider";
        public static final String TIMER_PARAM_DEF   = "/api/v2/mobile/timestamp";
        public static final String H5_JS_URI_DEF     = "/rum/Event4Android.js";
    }

    //本地配置表设置
    public class LocalConst {
        public static final String LOCAL_CONFIG_CONTAINER = "agent-app";
        public static final String LOCAL_CONFIG_CLOUDTIMER = "timer";
        public static final String LOCAL_CONFIG_APPKEY = "appKey";
        public static final String LOCAL_CONFIG_ENCRYPTED = "encrypted";
        public static final String LOCAL_CONFIG_JSCODE_TYPE = "jsCodeType";
        public static final String LOCAL_CONFIG_JSINJECT_POSITION = "jsInjectPosition";
        public static final String LOCAL_CONFIG_JSINJECT_MODE = "jsInjectMode";
        public static final String LOCAL_CONFIG_LOG_DEBUG = "debug";
        public static final String LOCAL_CONFIG_JS_URL = "injectJs";
        public static final String LOCAL_CONFIG_USER_DOMAIN = "userdomain";
        public static final String LOCAL_CONFIG_DATA_DOMAIN = "datadomain";
        public static final String LOCAL_CONFIG_USER_PARAM = "userparam";
        public static final String LOCAL_CONFIG_DATA_PARAM = "dataparam";
        public static final String LOCAL_CONFIG_CONFIG = "config";
        public static final String LOCAL_CONFIG_DATA_VALID = "saveIntervalSeconds";
        public static final String LOCAL_CONFIG_APP_INFO = "appInfo";
    }


    //SP配置
    public class SPConst{
        public static final String SDK_SP_CONFIG = "com.ixnodor.sdk.mobile.sdk_config";
        public static final String SDK_SP_CONFIG_JSON = "com.ixnodor.sdk.mobile.sdk_config_json";

        public static final String SDK_SP_CONFIG_USER_ID = "com.ixnodor.sdk.mobile.sdk_config_user_id";
        public static final String SDK_SP_CONFIG_INTERVAL = "com.ixnodor.sdk.mobile.sdk_config_interval";
        public static final String SDK_SP_CONFIG_PARAMS = "com.ixnodor.sdk.mobile.sdk_config_params";
        public static final String SDK_SP_CONFIG_WEBVIEW = "com.ixnodor.sdk.mobile.sdk_config_webview";
        public static final String SDK_SP_CONFIG_CURL = "com.ixnodor.sdk.mobile.sdk_config_curl";
        public static final String SDK_SP_CONFIG_CRASH = "com.ixnodor.sdk.mobile.sdk_config_crash";
        public static final String SDK_SP_CONFIG_CRASH_BEFORE_QUIT = "com.ixnodor.sdk.mobile.sdk_config_crash_before_quit";
        public static final String SDK_SP_CONFIG_ANR = "com.ixnodor.sdk.mobile.sdk_config_anr";
        public static final String SDK_SP_CONFIG_SOCKET = "com.ixnodor.sdk.mobile.sdk_config_socket";
        public static final String SDK_SP_CONFIG_SQLITE = "com.ixnodor.sdk.mobile.sdk_config_sqlite";
        public static final String SDK_SP_CONFIG_BITMAP = "com.ixnodor.sdk.mobile.sdk_config_bitmap";
        public static final String SDK_SP_CONFIG_INTERACTIVE = "com.ixnodor.sdk.mobile.sdk_config_interactive";

        public static final String SDK_SP_CONFIG_JSCODETYPE = "com.ixnodor.sdk.mobile.sdk_config_jscodetype";
        public static final String SDK_SP_CONFIG_JSINJECTMODE = "com.ixnodor.sdk.mobile.sdk_config_jsinjectmode";
        public static final String SDK_SP_CONFIG_JSINJECTPOSITION = "com.ixnodor.sdk.mobile.sdk_config_jsinjectposition";
        public static final String SDK_SP_CONFIG_TIMELINESS = "com.ixnodor.sdk.mobile.sdk_config_timeliness";

        public static final String SDK_SP_CONFIG_LICENSE = "com.ixnodor.sdk.mobile.sdk_config_license";
        public static final String SDK_SP_CONFIG_CDN_KEYWORDS = "com.ixnodor.sdk.mobile.sdk_config_cdn_keywords";
        public static final String SDK_SP_CONFIG_STARTUP_FIRST = "com.ixnodor.sdk.mobile.sdk_config_startup_first";
        //thread
        public static final String SDK_SP_CONFIG_THREAD = "com.ixnodor.sdk.mobile.sdk_config_thread";
        //live
        public static final String SDK_SP_CONFIG_LIVE = "com.ixnodor.sdk.mobile.sdk_config_live";
        //startup
        public static final String SDK_SP_CONFIG_STARTUP = "com.ixnodor.sdk.mobile.sdk_config_startup";
        public static final String SDK_SP_CONFIG_FREESEND = "com.ixnodor.sdk.mobile.sdk_config_freesend";
        public static final String SDK_SP_CONFIG_WIFISEND = "com.ixnodor.sdk.mobile.sdk_config_wifisend";
        //白名单,list of string
        public static final String SDK_SP_CONFIG_WHITELIST = "com.ixnodor.sdk.mobile.sdk_config_whitedomainlist";

        public static final String SDK_SP_END_VIEW = "com.ixnodor.sdk.mobile.end_view";

        //JS CODE
        public static final String SDK_SP_JSCODE = "com.ixnodor.sdk.mobile.jscode";
        //JS CODE STRING
        public static final String SDK_SP_JSCODE_STR = "com.ixnodor.sdk.mobile.jscode_str";
    }

    /**
     * Field names in the settings reply read by ServerConfig. Several values differ from their
     * constant names: SEND_FREE reads "post_idle", SEND_WIFI reads "post_less", and LICENSE_ENABLE
     * reads "license_expired", whose nonzero value ServerConfig treats as expired.
     */
    public class ServerConst {
        public static final String SERVER_CONFIG_CODE = "code";
        /**
         * "data" holds an object in the settings reply but an array in the CDN reply. Each parser
         * checks for its own type and rejects the other.
         */
        public static final String SERVER_CONFIG_DATA = "data";
        public static final String SERVER_CONFIG_COLLECT = "collectList";
        public static final String SERVER_CONFIG_H5 = "webview";
        public static final String SERVER_CONFIG_LIBCURL = "libcurl";
        public static final String SERVER_CONFIG_CRASH = "crash";
        public static final String SERVER_CONFIG_ANR = "anr";
        public static final String SERVER_CONFIG_SOCKET = "socket";
        public static final String SERVER_CONFIG_POST_PARAMS = "params";
        public static final String SERVER_CONFIG_INTERACTIVE = "interactive";
        public static final String SERVER_CONFIG_LIVE = "live";

        /**
         * post_interval is read in seconds and data_period in minutes; ServerConfig converts both
         * to milliseconds.
         */
        public static final String SERVER_CONFIG_SEND_INTERVAL = "post_interval";
        public static final String SERVER_CONFIG_SEND_FREE = "post_idle";
        public static final String SERVER_CONFIG_SEND_WIFI = "post_less";
        public static final String SERVER_CONFIG_LICENSE_ENABLE = "license_expired";
        public static final String SERVER_CONFIG_MOBILE_VERSION = "version";
        public static final String SERVER_CONFIG_DATA_VALID = "data_period";

        /**
         * ServerConfig reads this field as a JSON array of domain strings.
         */
        public static final String SERVER_CONFIG_HTTP_WHITE_LIST = "domain_white_list";

    }

    public class ServerCDNConst {
        /**
         * Field read from each array entry of the CDN reply; its value is "cn_name", not "name".
         */
        public static final String SERVER_CDN_NAME = "cn_name";
        public static final String SERVER_CDN_KEYWORDS = "keywords";
    }

    /**
     * These 60s match the defaults ServerConfig applies for data_period and post_interval.
     * ServerConfig writes those defaults as literals, though, so editing these constants does not
     * change its behavior.
     */
    public static final long TIMELINESS = 60;
    public static final long SUBMIT_INTERVAL = 60;
    public static final String CDN_NAME_SPLIT = "&";
    /**
     * Passed to String.split, which treats it as a regular expression. A comma has no special
     * meaning there, but a separator such as "|" or "." would need escaping.
     */
    public static final String CDN_KEYWORD_SPLIT = ",";
    public static final String WHITE_DOMAIN_SPLIT = "<br>";

}

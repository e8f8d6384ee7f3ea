/*
 * Constants shared across the push library: the extras key, the SharedPreferences file and device
 * id key, the manifest meta-data key for the app id, and the HTTP and TCP endpoints in use.
 */
package com.zennoza.push_common

object PushCommonConfig {

    const val FMF_PUSH_EXTRA = "fmf_push_extra"

    const val VERSION = "2.1.0"

    //以下配置不可知改动！！！
    const val TCP_HEAD_VERSION = "2.0.0"

    const val APP_ID_KEY = "com.zennoza.push.appId"

    const val SP_NAME = "focuspush"

    const val SP_KEY_DEVICE_ID = "deviceId"

    const val TERMINAL_TYPE = "1"
    private const val BASE_HTTP_TEST_URL = "http://192.168.63.213:8080/api/push/"
    private const val BASE_HTTP_RELEASE_URL = "https://api.pushservice.example/api/push/"
    /**
     * The release endpoint is selected here; the test values are private, so switching means
     * editing this line.
     */
    const val BASE_HTTP_URL = BASE_HTTP_RELEASE_URL
    private const val BASE_TCP_TEST_URL = "192.168.63.213:443"
    private const val BASE_TCP_RELEASE_URL = "tcp.pushservice.example:447"
    const val BASE_TCP_URL = BASE_TCP_RELEASE_URL


}

package com.zennoza.third_core.register

/**
 * 三方类型,与服务端协商的值,不是三方厂商的值
 */
enum class ThirdPushReportKeyword(val deviceType: Int) {
    /**
     * These deviceType codes match the codes listed for ThirdPushRegisterBean.deviceType.
     */
    HUAWEI(0), XIAOMI(1), OPPO(2), VIVO(3), MEIZU(4), HONOR(5), FCM(6)
}

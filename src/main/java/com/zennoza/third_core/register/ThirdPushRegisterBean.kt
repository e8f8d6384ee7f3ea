package com.zennoza.third_core.register

/**
 * 设备厂商Token注册
 */
data class ThirdPushRegisterBean(
    val appId: String,
    // 终端类型, 1 定义为 Android 端
    val terminalType: String,
    val packageName: String,
    val version: String,
    // 基础库生成的设备标识,通过PushCommonUtil.getDeviceId获取
    val deviceToken: String,
    // token绑定的厂商类型 0:华为 1:小米 2:OPPO 3:VIVO 4:魅族 5:荣耀 6:FCM
    val deviceType: String,
    // 从第三方推送平台获取的设备唯一标识
    val manufacturerToken: String
)

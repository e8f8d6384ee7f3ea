/*
 * Loads key-value settings from a properties file in assets into JVM system properties during
 * init, then exposes them through static getters that call System.getProperty on every read. init
 * stores the Application and its context, copies the file's entries and then validates required
 * keys, so before init the getters return only their defaults. The language and the policy flag
 * live only in fields of this object and are never read from the file. @Synchronized serializes
 * repeated init calls, and entries from an earlier load stay set unless a later file has the same
 * key.
 */
package com.prirator.frame.common

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import com.prirator.frame.common.util.FMFLogUtil
import java.io.IOException
import java.io.InputStream
import java.util.Locale
import java.util.Properties

/**
 * Focus 公共配置工具类
 * 1.&项目配置&直接写在assets的properties里面即可,初始化时会写入System属性.
 * 2.尽量保持properties里面配置的内容被使用到,不然当项目代码复杂后,不知道一个配置是否还有作用.
 *
 * 已有配置如下
 *
 * <pre>
 * 固定配置项.
 *  {@code productName}
 *  {@code reLoginAction}
 *  {@code finishAction}
 *  {@code productChannel}
 **/
@SuppressLint("StaticFieldLeak")
object FMFCommonConfigHelper {

    private const val DEFAULT_PROPERTY_FILE = "app.properties"

    private const val PRODUCT_NAME_NOT_INIT = "MicCommonConfig productName must not null,please init"

    private const val TEST_HOST_NOT_INIT = "MicCommonConfig TestMode HOST URL must not null,please init"

    private const val CONTEXT_NOT_INIT = "MicCommonConfig Context must not null,please check it"

    /**
     * 全局Application
     */
    private lateinit var application: Application

    /**
     * 全局ApplicationContext
     * 1.跟随application
     * 2.严禁直接赋值,仅提供一个入口 [init]
     */
    private var applicationContext: Context? = null

    /**
     * 当前选择的语言
     */
    private var currentLanguage: String = "en"

    /**
     * assets里面的properties配置文件名
     */
    private var assetPropertyFile: String = DEFAULT_PROPERTY_FILE

    /**
     * 是否已经同意过协议
     */
    private var _isAgreePolicy: Boolean = false

    /**
     * tips:
     * 在Java里面使用 isAgreePolicy,自动适配isXXX.
     * 在Java里面使用 isXXX,需要加@JvmName_("isXXX")
     */
    var isAgreePolicy: Boolean
        /**
         * Backed by a plain field, so the flag starts as false in each new process.
         */
        @JvmStatic get() = _isAgreePolicy
        @JvmStatic set(value) {
            _isAgreePolicy = value
        }

    /**
     * 公共组件入口
     * tips:
     * init方法可以多次重复调用.
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun init(application: Application, assetPropertyFile: String = DEFAULT_PROPERTY_FILE) {
        this.application = application
        // initProperties opens the asset through this context, so it is assigned before loading.
        applicationContext = application.applicationContext
        this.assetPropertyFile = assetPropertyFile
        // Loading comes before checkConfiguration because the checks read productName, isTestMode
        // and testModeHostUrl from system properties.
        initProperties()
        checkConfiguration()
    }

    /**
     * 未调用init时会抛出异常
     * @Throws UninitializedPropertyAccessException
     */
    @JvmStatic
    fun getCurrentApplication(): Application {
        return application
    }

    @JvmStatic
    fun setCurrentLanguage(language: String) {
        this.currentLanguage = language
    }

    @JvmStatic
    fun getCurrentLanguage(): Locale {
        // Uses the language code, uppercased, as the country too: "en" gives Locale("en", "EN")
        // and "zh" gives Locale("zh", "ZH").
        return Locale(currentLanguage, currentLanguage.uppercase(Locale.getDefault()))
    }

    /**
     * 重新登录的action
     */
    @JvmStatic
    fun getReLoginAction(): String? {
        return System.getProperty("reLoginAction")
    }

    /**
     * 关闭整个应用的action
     */
    @JvmStatic
    fun getFinishAction(): String? {
        return System.getProperty("finishAction")
    }

    /**
     * 渠道名称
     */
    @JvmStatic
    fun getProductChannel(): String? {
        // Falls back to "self" when the properties file has no productChannel entry.
        return System.getProperty("productChannel", "self")
    }

    /**
     * 版本号
     */
    @JvmStatic
    fun getVersionCode(): String? {
        return System.getProperty("versionCode")
    }

    /**
     * Bundle恢复
     */
    @JvmStatic
    fun isAutoSaveBundle(): Boolean {
        // Nullable String.toBoolean is true only for a case-insensitive "true", so a missing key
        // or any other text gives false; the other boolean getters behave the same way.
        return System.getProperty("isAutoSaveBundle").toBoolean()
    }

    @JvmStatic
    fun isEnableCrashHandler(): Boolean {
        return System.getProperty("isEnableCrashHandler").toBoolean()
    }

    @JvmStatic
    fun getContext(): Context? {
        return applicationContext
    }

    @JvmStatic
    fun isEnableLog(): Boolean {
        return System.getProperty("isEnableLog").toBoolean()
    }

    /**
     * 产品名称
     */
    @JvmStatic
    fun getProductName(): String? {
        return System.getProperty("productName")
    }

    /**
     * FileProvider名称
     */
    @JvmStatic
    fun getFileProviderAuthName(): String? {
        return System.getProperty("fileProviderAuthName")
    }

    /**
     * SharedPreferenceDBName名称
     */
    @JvmStatic
    fun getSharedPreferenceDBName(): String? {
        return System.getProperty("sharedPreferenceDBName")
    }

    /**
     * 集成测试环境
     */
    @JvmStatic
    fun isOpenTestMode(): Boolean {
        return System.getProperty("isTestMode").toBoolean()
    }

    /**
     * 集成测试环境 产品域名
     */
    @JvmStatic
    fun getTestModeHostUrl(): String? {
        return System.getProperty("testModeHostUrl")
    }

    /**
     * 集成测试环境 公共域名
     */
    @JvmStatic
    fun getTestModeCommonHostUrl(): String? {
        return System.getProperty("testModeCommonHostUrl")
    }

    /**
     * 是否上传APM
     */
    @JvmStatic
    fun isUploadAnalyticsData(): Boolean {
        // The default "true" turns upload on when the key is absent, while the other flags default
        // to off.
        return System.getProperty("isUploadAnalyticsData", "true").toBoolean()
    }

    /**
     * 开启RN调试模式
     */
    @JvmStatic
    fun isOpenReactDebuggable(): Boolean {
        return System.getProperty("isEnableReactDebuggable", "false").toBoolean()
    }

    /**
     * 是否需要使用FileProvider
     * 通过getFileProviderAuthName是否为空
     */
    @JvmStatic
    fun isNeedFileProvider(): Boolean {
        // Needs API 24 (Android N) or later and a non-empty fileProviderAuthName, so on older
        // devices this is false even when the name is set.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !getFileProviderAuthName().isNullOrEmpty()
    }

    /**
     * 获取Context,默认Application的Context防止内存泄漏
     * 初始化properties文件到内存里面去
     */
    private fun initProperties() {
        var inputStream: InputStream? = null
        try {
            // An IOException, such as a missing asset, is logged and nothing is copied, because
            // copying runs only after load finishes.
            inputStream = applicationContext?.assets?.open(assetPropertyFile)
            val properties = Properties()
            properties.load(inputStream)
            // Each entry overwrites any system property with the same key, including one set by an
            // earlier init.
            for ((key, value) in properties) {
                System.setProperty(key.toString(), value.toString())
            }
        } catch (e: IOException) {
            FMFLogUtil.e("initProperties", "configuration:$assetPropertyFile", e)
        } finally {
            try {
                // A close failure is only logged through android.util.Log and is not rethrown.
                inputStream?.close()
            } catch (e: IOException) {
                Log.e("initProperties", "configuration:$assetPropertyFile", e)
            }
        }
    }

    /**
     * 检查配置文件是否配置完成
     */
    private fun checkConfiguration() {
        // The first failed check throws IllegalStateException out of init, after the properties
        // have already been copied.
        if (applicationContext == null) {
            throw IllegalStateException(CONTEXT_NOT_INIT)
        }
        if (getProductName().isNullOrEmpty()) {
            throw IllegalStateException(PRODUCT_NAME_NOT_INIT)
        }
        // The host URL is required only when isTestMode is "true"; testModeCommonHostUrl is not
        // checked.
        if (isOpenTestMode() && getTestModeHostUrl().isNullOrEmpty()) {
            throw IllegalStateException(TEST_HOST_NOT_INIT)
        }
    }
}

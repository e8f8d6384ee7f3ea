package com.prirator.dobadirect

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.ixnodor.agent.app.CWSDK
import com.prirator.frame.common.FMFCommonConfigHelper
import com.prirator.frame.common.base.FMFApplication
import com.prirator.frame.react.FMFReactConfigHelper
import com.prirator.frame.react.module.FMFReactBundleData
import com.zennoza.captcha.CaptchaManager
import com.zennoza.push_common.PushCommonManager
import com.zennoza.push_common.net.RetrofitConfig
import com.zennoza.push_common.net.RetrofitFactory
import com.zennoza.push_common.net.RetrofitLogInterceptor
import com.zennoza.push_common.net.UserAuthenticationIntercept
import com.zennoza.third_fcm.FcmRegister

/**
 * The app: sets the frame, the agent, captcha, push and React Native going. Keys, hosts and
 * bundles are settings in assets/app.properties; the collector's and the push server's addresses
 * may also come as the system properties ixnodorDomain and pushBaseUrl (else the parts' own).
 */
class MainApplication : FMFApplication(), ReactApplication {

    private val reactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport() = FMFCommonConfigHelper.isOpenReactDebuggable()

        override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage())

        override fun getBundleAssetName(): String? = System.getProperty("reactCommonBundle")
    }

    override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

    override fun initCommonConfig() {
        FMFCommonConfigHelper.init(this)
        CWSDK.withAppKey(System.getProperty("ixnodorAppKey"), System.getProperty("ixnodorDomain"))
            .enableLogging(FMFCommonConfigHelper.isEnableLog())
            .start(this)
        CaptchaManager.init(this)
        // The push server's address, when set, takes the place of the push library's own: the
        // first config wins, so it carries the library's interceptors. Made before initManager, the
        // authentication one is handed the app itself.
        System.getProperty("pushBaseUrl")?.let {
            RetrofitFactory.init(RetrofitConfig.Builder().setBaseUrl(it).setConnectTimeout(10)
                .setReadTimeout(10).setWriteTimeout(10).addInterceptor(RetrofitLogInterceptor())
                .addInterceptor(UserAuthenticationIntercept().apply { context = this@MainApplication }).builder())
        }
        PushCommonManager.instance().initManager(this)
        FcmRegister.register(this)
        SoLoader.init(this, false)
        Fresco.initialize(this)
        FMFReactConfigHelper.init(FMFReactConfigHelper.Builder().setReactBundles(reactBundles()))
        reactNativeHost.reactInstanceManager.addReactInstanceEventListener {
            FMFReactConfigHelper.isReactCommonBundleLoaded = true
        }
    }

    /**
     * reactBundles lists moduleName:bundleName pairs, comma separated.
     */
    private fun reactBundles(): ArrayList<FMFReactBundleData> {
        val bundles = ArrayList<FMFReactBundleData>()
        System.getProperty("reactBundles", "").split(",").filter { it.contains(":") }.forEach {
            val (moduleName, bundleName) = it.split(":", limit = 2)
            bundles.add(FMFReactBundleData(bundleName.trim(), moduleName.trim()))
        }
        return bundles
    }
}

/*
 * Holds process-wide settings for React Native bundle loading and pushes extra script bundles into
 * the running React context. init stores the bundle list and HTTP client and sets a listener. Once
 * isReactCommonBundleLoaded becomes true with enablePreloadBundle set, that listener runs after a
 * short delay on the main thread and submits every bundle to a cached thread pool. Each load finds
 * the current React context through the current activity's application and runs the script load on
 * the UI thread. If the common bundle is not ready yet, loading polls on a pool thread instead.
 */
package com.prirator.frame.react

import android.os.Build
import android.text.TextUtils
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.prirator.frame.common.FMFCommonConfigHelper
import com.prirator.frame.common.manager.FMFAppManager
import com.prirator.frame.common.util.FMFDeviceUtil
import com.prirator.frame.react.module.FMFReactBundleData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import java.util.concurrent.Executors
import kotlin.properties.Delegates
import kotlin.reflect.KProperty

object FMFReactConfigHelper {
    var enablePreloadBundle = false
    var finalLoad: Boolean = true
    var maxTimesReloadBundle = 3
    private lateinit var bundles: ArrayList<FMFReactBundleData>
    private var threadPool = Executors.newCachedThreadPool()
    /**
     * The callback ignores the old value, so every assignment of true restarts the delayed
     * preload, even when the flag was already true.
     */
    var isReactCommonBundleLoaded by Delegates.observable(false) { _, _, newValue ->
        // 通用bundle加载完成，则加载所有bundle
        if (newValue && enablePreloadBundle) {
            GlobalScope.launch(Dispatchers.Main) {
                // 安卓9以上且内存较大的手机延时较短
                val delayTime =
                        if (Build.VERSION.SDK_INT >= 28 && (FMFDeviceUtil.getTotalMemory().toIntOrNull()
                                        ?: 0) >= 4000 * 1024) {
                            600L
                        } else {
                            1000L
                        }
                delay(delayTime)
                // This is null until init runs, so a flag set to true before init only waits out
                // the delay.
                commonBundleLoadedListener?.invoke()
            }
        }
    }

    private var bundleLoadedListener: ((String, Boolean) -> Unit)? = null
    private var client: OkHttpClient? = null

    internal var commonBundleLoadedListener: (() -> Unit)? = null

    @JvmStatic
    fun init(builder: Builder) {
        bundles = builder.bundles
        client = builder.client
        // Preloading is skipped whenever FMFCommonConfigHelper reports React debugging as open.
        commonBundleLoadedListener = {
            if (!FMFCommonConfigHelper.isOpenReactDebuggable()) {
                loadAllBundleToCache()
            }
        }
    }

    class Builder {
        var client: OkHttpClient? = null
        lateinit var bundles: ArrayList<FMFReactBundleData>

        fun setReactBundles(bundles: ArrayList<FMFReactBundleData>): Builder {
            this.bundles = bundles
            return this
        }

        fun setHttpClient(client: OkHttpClient?): Builder {
            this.client = client
            return this
        }
    }

    @JvmStatic
    fun isBundleLoaded(moduleName: String?): Boolean {
        // A null or unknown module name gives false, as does a matched bundle that is not loaded
        // yet.
        return getTargetBundleData(moduleName)?.bundleIsLoaded ?: false
    }

    @JvmStatic
    fun getTargetBundleData(moduleName: String?): FMFReactBundleData? {
        // This is a linear scan where the first duplicate module name wins. bundles is lateinit,
        // so calling this before init throws.
        for (bundle in bundles) {
            if (bundle.moduleName == moduleName) {
                return bundle
            }
        }
        return null
    }

    fun onBundleLoadedStatusChange(
        registerName: String,
    ): (property: KProperty<*>, oldValue: Boolean, newValue: Boolean) -> Unit {
        // The callback reads bundleLoadedListener when it fires, not when it is created, so a
        // listener set later still receives the changes, tagged with registerName.
        return { _, _, newValue ->
            bundleLoadedListener?.invoke(registerName, newValue)
        }
    }

    fun getBundleLoadedListener(): ((String, Boolean) -> Unit)? = bundleLoadedListener

    fun setBundleLoadedListener(bundleLoadedListener: ((String, Boolean) -> Unit)?) {
        this.bundleLoadedListener = bundleLoadedListener
    }

    fun getHttpClient(): OkHttpClient? {
        return client
    }

    internal fun loadAllBundleToCache() {
        //开始新的线程加载所有bundle到 cache
        bundles.forEach {
            // Each bundle becomes its own task, and loadScriptFromAssets may submit a further
            // polling task to the same pool.
            threadPool.submit {
                loadScriptFromAssets(it)
            }
        }
    }

    fun shutdown() {
        // After shutdownNow, the executor rejects any later submit from loadAllBundleToCache or
        // loadScriptFromAssets.
        threadPool.shutdownNow()
    }

    fun loadScriptFromAssets(bundleData: FMFReactBundleData) {
        val loadTask = fun() {
            val bundleName = if (bundleData.bundleName.startsWith("assets://")) bundleData.bundleName else {
                "assets://${bundleData.bundleName}"
            }
            // This resolves to null when there is no current activity or the application is not a
            // ReactApplication, and the script load is then skipped.
            val currentReactContext = (FMFAppManager.currentActivity()?.application as? ReactApplication)?.reactNativeHost?.reactInstanceManager?.currentReactContext
            //切换到主线程加载bundle
            val activity = FMFAppManager.currentActivity()
            activity?.runOnUiThread {
                currentReactContext?.catalystInstance?.loadScriptFromAssets(currentReactContext.assets, bundleName, true)
                if (!TextUtils.isEmpty(bundleData.moduleName)) {
                    // 表示已经成功初始化了
                    bundleData.bundleIsLoaded = true
                }
            }
        }
        if (isReactCommonBundleLoaded)
            // When the common bundle is ready, the task runs on the caller's thread, and only the
            // script load is posted to the UI thread.
            loadTask.invoke()
        else threadPool.submit {
            var times = maxTimesReloadBundle
            // Waits at most (maxTimesReloadBundle + 1) polls of 500 ms for the common bundle; with
            // the default 3 that is four polls, about 2 s, on a pooled thread, so the calling
            // (often the main) thread goes on at once.
            while (!isReactCommonBundleLoaded && times >= 0) {
                Thread.sleep(500)
                // bundle还没有加载完成则延时500ms 再次尝试加载bundle
                if (isReactCommonBundleLoaded) {
                    loadTask.invoke()
                    return@submit
                }
                times--
            }
            // With finalLoad set, the bundle is still loaded after the polls run out, even though
            // the common bundle never reported ready.
            if (finalLoad)
            //重试结束后最后再加载一次
                loadTask.invoke()
        }
    }

    fun sendEvent(eventName: String, eventValue: Any?) {
        // The event is emitted into the current activity's React context; nothing is sent if that
        // context cannot be found.
        val reactContext = (FMFAppManager.currentActivity()?.application as? ReactApplication)?.reactNativeHost?.reactInstanceManager?.currentReactContext
        reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, eventValue)
    }

    fun sendEvent(reactContext: ReactContext?, eventName: String, eventValue: Any?) {
        reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit(eventName, eventValue)
    }
}

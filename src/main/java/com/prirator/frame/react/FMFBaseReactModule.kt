package com.prirator.frame.react

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.prirator.frame.common.util.FMFLogUtil
import com.prirator.frame.react.module.FMFReactBundleData

/**
 * base react native module
 */
abstract class FMFBaseReactModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * load js script from assets
     * @param nextBundleName bundle name
     * */
    open fun loadJsBundleSuccess(nextBundleName:String?, registerModuleName:String?) {
        // A null bundle name is logged as a single space and a null module name as an empty
        // string.
        FMFLogUtil.e(name, "${nextBundleName ?: " "}<===>${registerModuleName ?: ""}")
        // Null or empty bundle names load nothing.
        if (TextUtils.isEmpty(nextBundleName)) {
            return
        }
        FMFReactConfigHelper.loadScriptFromAssets(FMFReactBundleData(nextBundleName?:"", registerModuleName ?: ""))
    }

    /**
     *
     * You need to access the UI in the UIThread
     */
    open fun actionInMainLooper(action:()->Unit) {
        // The action is posted and runs later on the main thread, even when the caller is already
        // on it.
        Handler(Looper.getMainLooper()).post {
            action.invoke()
        }
    }

}

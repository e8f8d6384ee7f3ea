/*
 * Base Application that calls AppProcessor at the start of attachBaseContext and onCreate,
 * installs MultiDex, registers FMFActivityGlobalEventHandler for activity lifecycle callbacks and
 * then runs the subclass hook initCommonConfig.
 */
package com.prirator.frame.common.base

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.ixnodor.agent.app.mobile.app.AppProcessor

open class FMFApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        AppProcessor.appAttachStart()
        // The base context must be attached before the MultiDex.install call that follows.
        super.attachBaseContext(base)
        //支持多Dex
        MultiDex.install(this)
    }

    override fun onCreate() {
        AppProcessor.appCreateStart(this, null)
        super.onCreate()
        registerActivityLifecycleCallbacks(FMFActivityGlobalEventHandler())
        //按需注册initCommonConfig里面的组件
        initCommonConfig()
    }

    /**
     * 子类在这里初始化公共组件
     */
    open fun initCommonConfig() {

    }
}

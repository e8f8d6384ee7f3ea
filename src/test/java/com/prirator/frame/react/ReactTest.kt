package com.prirator.frame.react

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.prirator.dobadirect.FMFRNActivity
import com.prirator.dobadirect.HostedTest
import com.prirator.dobadirect.RNCommonActivity
import com.prirator.dobadirect.await
import com.prirator.frame.react.module.FMFReactBundleData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * React Native pages up to the hand-over of the root view, component name and bundle to React
 * Native, whose engine is native and does not load on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ReactTest : HostedTest() {

    class Host : FragmentActivity(), DefaultHardwareBackBtnHandler {
        override fun invokeDefaultOnBackPressed() = finish()
    }

    class Page : FMFBaseReactFragment() {
        override fun getMainComponentName() = "Mine"
        override fun getPageName() = "mine"
        override fun getPageId() = "1"
        override fun getChildTag() = "Page"
    }

    private fun content(activity: android.app.Activity) =
        activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0)

    @Test
    fun r1_pageOpensByComponentName() {
        val intent = Intent(RuntimeEnvironment.getApplication(), RNCommonActivity::class.java)
            .putExtra("targetReactPageBundle", "Mine")
        val page = Robolectric.buildActivity(RNCommonActivity::class.java, intent).setup().get()
        // The bundle loads off the main thread; the page is shown once it has.
        await { content(page) != null }
        assertEquals("Mine", (content(page) as ReactRootView).jsModuleName)
        assertTrue(FMFReactConfigHelper.isBundleLoaded("Mine"))

        val other = Robolectric.buildActivity(FMFRNActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FMFRNActivity::class.java).putExtra("targetReactPageBundle", "Home"))
            .setup().get()
        await { content(other) != null }
        assertEquals("Home", (content(other) as ReactRootView).jsModuleName)

        // Without the extra there is no page to show; an unknown page closes the activity.
        val empty = Robolectric.buildActivity(RNCommonActivity::class.java).setup().get()
        assertEquals(null, content(empty))
        val unknown = Robolectric.buildActivity(RNCommonActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RNCommonActivity::class.java).putExtra("targetReactPageBundle", "Nowhere"))
            .setup().get()
        assertTrue(unknown.isFinishing)
    }

    @Test
    fun r2_pageInAFragment() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val page = Page()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // The fragment has its root view at once; the page starts in it once its bundle loads.
        assertTrue(page.view is ReactRootView)
        await { (page.view as ReactRootView).reactInstanceManager != null }
        assertEquals("Mine", (page.view as ReactRootView).jsModuleName)
        assertTrue(page.onBackPressed())
    }

    @Test
    fun r3_bundlesLoadOnDemandAndPreloadAfterTheCommonBundle() {
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val loaded = mutableListOf<String>()
        FMFReactConfigHelper.setBundleLoadedListener { name, ok -> if (ok) loaded.add(name) }
        FMFReactConfigHelper.isReactCommonBundleLoaded = false
        assertFalse(FMFReactConfigHelper.isBundleLoaded("Home"))
        // Before the common bundle, a load waits for it off the calling (main) thread.
        val asked = System.currentTimeMillis()
        FMFReactConfigHelper.loadScriptFromAssets(FMFReactConfigHelper.getTargetBundleData("Home")!!)
        assertTrue(System.currentTimeMillis() - asked < 1000)
        FMFReactConfigHelper.enablePreloadBundle = true
        FMFReactConfigHelper.isReactCommonBundleLoaded = true
        val end = System.currentTimeMillis() + 10_000
        while (!(FMFReactConfigHelper.isBundleLoaded("Home") && FMFReactConfigHelper.isBundleLoaded("Mine"))) {
            if (System.currentTimeMillis() > end) throw AssertionError("bundles not preloaded")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
        assertEquals(setOf("Home", "Mine"), loaded.toSet())
        assertEquals(null, FMFReactConfigHelper.getTargetBundleData("Nowhere"))
    }

    @Test
    fun r4_eventsToJsAndTheModuleBase() {
        val emitted = mutableListOf<Pair<String, Any?>>()
        val context = object : ReactContext(RuntimeEnvironment.getApplication()) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
                Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { _, _, args ->
                    emitted.add(args[0] as String to args[1])
                    null
                } as T
        }
        FMFReactConfigHelper.sendEvent(context, "RNPageResumeEvent", "mine")
        assertEquals(listOf("RNPageResumeEvent" to "mine"), emitted)

        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val module = object : FMFBaseReactModule(ReactApplicationContext(RuntimeEnvironment.getApplication())) {
            override fun getName() = "Pages"
        }
        val loaded = mutableListOf<String>()
        FMFReactConfigHelper.setBundleLoadedListener { name, ok -> if (ok) loaded.add(name) }
        FMFReactConfigHelper.isReactCommonBundleLoaded = true
        module.loadJsBundleSuccess("cart.android.bundle", "Cart")
        var ran = false
        module.actionInMainLooper { ran = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Cart"), loaded)
        assertTrue(ran)
        assertFalse(FMFReactBundleData("x", "X").bundleIsLoaded)
    }
}

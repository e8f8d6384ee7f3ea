package com.prirator.dobadirect

import com.facebook.react.ReactRootView
import com.ixnodor.agent.app.CWSDK
import com.ixnodor.agent.app.config.ConfigModel
import com.prirator.frame.common.manager.FMFAppManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * F1, and the README's start: the Application as Android creates it, then the launcher.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest : HostedTest() {

    @Test
    fun applicationStartsThePartsAndTheLauncherShowsTheMainPage() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        assertTrue(CWSDK.isSdkInited())
        assertEquals(collector.url(), ConfigModel.getInstance().domain)
        println("START: ${app.javaClass.simpleName} created; agent started against ${ConfigModel.getInstance().domain}")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The page's bundle loads off the main thread, after the common bundle or its last wait.
        await { activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) != null }
        val content = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
        assertTrue(content is ReactRootView)
        assertEquals("Home", (content as ReactRootView).jsModuleName)
        assertSame(activity, FMFAppManager.currentActivity())
        println("START: ${activity.javaClass.simpleName} shows the React page ${content.jsModuleName}")
    }
}

package com.prirator.frame

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.prirator.dobadirect.HostedTest
import com.prirator.frame.common.FMFCommonConfigHelper
import com.prirator.frame.common.base.FMFCacheViewFragment
import com.prirator.frame.common.base.FMFCompatActivity
import com.prirator.frame.common.extensions.unShakeClick
import com.prirator.frame.common.manager.FMFAppManager
import com.prirator.frame.common.manager.FMFPermissionManager
import com.prirator.frame.common.mvp.BasePresenter
import com.prirator.frame.common.mvp.BaseView
import com.prirator.frame.common.mvp.getView
import com.prirator.frame.common.util.FMFBitmapUtil
import com.prirator.frame.common.util.FMFCommonUtil
import com.prirator.frame.common.util.FMFDeviceUtil
import com.prirator.frame.common.util.FMFNetworkUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The frame as the app's activities and fragments use it.
 */
@RunWith(RobolectricTestRunner::class)
class FrameTest : HostedTest() {

    class CachedFragment : FMFCacheViewFragment() {
        var created = 0
        override fun getChildTag() = "cached"
        override fun onCreateCacheView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            created++
            return FrameLayout(inflater.context)
        }
    }

    class Presenter : BasePresenter()

    @Test
    fun f2_activityWrapsTheLanguageAndKeepsItsExtras() {
        FMFCommonConfigHelper.setCurrentLanguage("fr")
        try {
            val intent = android.content.Intent(RuntimeEnvironment.getApplication(), FMFCompatActivity::class.java)
                .putExtra("orderId", "A-1")
            val controller = Robolectric.buildActivity(FMFCompatActivity::class.java, intent).setup()
            assertEquals("fr", controller.get().resources.configuration.locales[0].language)
            val recreated = controller.recreate().get()
            assertEquals("A-1", recreated.intent.getStringExtra("orderId"))
            assertTrue(recreated.intent.getBooleanExtra("savedInstanceState", false))
        } finally {
            FMFCommonConfigHelper.setCurrentLanguage("en")
        }
    }

    @Test
    fun f3_cacheViewFragmentReusesItsView() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CachedFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val first = fragment.view
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertSame(first, fragment.view)
        assertEquals(1, fragment.created)
    }

    @Test
    fun f4_configComesFromAppPropertiesAndIsChecked() {
        assertEquals("dobadirect", FMFCommonConfigHelper.getProductName())
        assertTrue(FMFCommonConfigHelper.isAutoSaveBundle())
        assertFalse(FMFCommonConfigHelper.isOpenReactDebuggable())
        FMFCommonConfigHelper.isAgreePolicy = true
        assertTrue(FMFCommonConfigHelper.isAgreePolicy)
        val productName = System.clearProperty("productName")
        try {
            FMFCommonConfigHelper.init(RuntimeEnvironment.getApplication(), "missing.properties")
            throw AssertionError("accepted a configuration without productName")
        } catch (e: IllegalStateException) {
            assertTrue(e.message!!.contains("productName"))
        } finally {
            System.setProperty("productName", productName)
        }
    }

    @Test
    fun f5_permissionsAreAskedAndReportedOnReturn() {
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val results = mutableListOf<String>()
        FMFPermissionManager.requestPermission(activity, { results.add("agreed $it") }, { results.add("rejected $it") },
            Manifest.permission.CAMERA)
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        controller.pause().resume()
        assertEquals(listOf("rejected [${Manifest.permission.CAMERA}]"), results)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        FMFPermissionManager.requestPermission(activity, { results.add("agreed $it") }, null, Manifest.permission.CAMERA)
        assertEquals("agreed [${Manifest.permission.CAMERA}]", results.last())
        assertFalse(FMFPermissionManager.hasMediaPermission())
    }

    @Test
    fun f7_utils() {
        val deviceId = FMFDeviceUtil.getDeviceId()
        assertTrue(deviceId.isNotEmpty())
        assertEquals(deviceId, FMFDeviceUtil.getDeviceId())
        assertTrue(FMFNetworkUtil.getConnectTypeName()!!.isNotEmpty())

        assertFalse(quickClick())
        Thread.sleep(5)
        assertTrue(quickClick())

        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        view.unShakeClick { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)

        val options = BitmapFactory.Options()
        options.outWidth = 4000
        options.outHeight = 3000
        assertEquals(4, FMFBitmapUtil.computeSampleSize(options, -1, 1000 * 1000))
    }

    private fun quickClick() = FMFCommonUtil.isQuickClick()

    @Test
    fun f8_activityStackFollowsTheActivities() {
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        assertSame(second.get(), FMFAppManager.currentActivity())
        assertSame(first.get(), FMFAppManager.findLastTargetActivity(Activity::class.java))
        second.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(first.get(), FMFAppManager.currentActivity())
        assertFalse(FMFAppManager.activityStack.contains(second.get()))
    }

    @Test
    fun f9_presenterHoldsItsViewUntilDetached() {
        val view = object : BaseView {
            override val appContext: Context = RuntimeEnvironment.getApplication()
        }
        val presenter = Presenter()
        presenter.attachView(view)
        assertSame(view, presenter.getView<BaseView>())
        presenter.detachView()
        assertFalse(presenter.isViewAttached())
    }
}

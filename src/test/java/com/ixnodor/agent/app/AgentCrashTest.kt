package com.ixnodor.agent.app

import android.widget.Button
import com.ixnodor.agent.app.AgentTest.Companion.afterFirstUploadPass
import com.ixnodor.agent.app.AgentTest.Companion.events
import com.ixnodor.agent.app.mobile.crash.NativeCrash
import com.ixnodor.agent.app.mobile.http.NativeHttpHandler
import com.prirator.dobadirect.HostedTest
import com.prirator.dobadirect.await
import com.prirator.frame.common.base.FMFCompatActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Crashes, custom exceptions, ANR, the Java side of the native hooks and clicks.
 */
@RunWith(RobolectricTestRunner::class)
class AgentCrashTest : HostedTest() {

    @Before
    fun started() = afterFirstUploadPass()

    @Test
    fun a6_javaCrashIsRecordedWithTheCallbackExtras() {
        CWSDK.setCrashHandleCallback(object : CWSDK.CrashHandleCallback() {
            override fun onCrashHandleStart(crashType: Int, errorName: String, errorMessage: String) =
                mapOf("order" to "42", "type" to crashType.toString())

            override fun onCrashHandleStart2GetExtraDatas(crashType: Int, errorName: String, errorMessage: String) =
                "cart=3"
        })
        val thread = Thread { throw IllegalStateException("boom") }
        thread.start()
        thread.join()
        val crash = events("crash_infos").map { JSONObject(it) }.single { it.getInt("crash_type") == 1 }
        assertEquals(IllegalStateException::class.java.name, crash.getString("crash_name"))
        assertEquals(1, crash.getInt("crash_type"))
        assertTrue(crash.getString("track_details").contains("boom"))
        assertEquals("42", crash.getJSONObject("extra_message").getString("order"))
        assertEquals("1", crash.getJSONObject("extra_message").getString("type"))
        assertEquals("cart=3", crash.getString("extra_byte_data"))
    }

    @Test
    fun a7_customException() {
        CWSDK.setCustomException("PayError", IllegalArgumentException("bad amount"), "paying", "card")
        await { events("nest_exp_cus").isNotEmpty() }
        val exception = JSONObject(events("nest_exp_cus").single())
        assertEquals("PayError", exception.getString("exception_name"))
        assertTrue(exception.getString("track_details").let { it.contains("paying") && it.contains("bad amount") })
        assertEquals(javaClass.name, exception.getString("class_name"))
    }

    @Test
    fun a8_blockedMainThreadIsAnAnr() {
        // The main looper of the test runs only when the test lets it: sleeping blocks it.
        Thread.sleep(11_000)
        await { events("anr_infos").isNotEmpty() }
        val anr = JSONObject(events("anr_infos").first())
        assertEquals(1, anr.getInt("ia"))
        assertTrue(anr.getString("alt").isNotEmpty())
    }

    @Test
    fun a9_nativeCrashFileAndNativeHttpReport() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "tombstone.txt")
        file.writeText("pid: 12, tid: 12, name: main  >>> com.prirator.dobadirect <<<\n" +
            "signal 11 (SIGSEGV), code 1 (SEGV_MAPERR)\nbacktrace:\n  #00 pc 0001 libapp.so\n")
        NativeCrash.onNativeCrash(file.path)
        val crash = events("crash_infos").map { JSONObject(it) }.single { it.getInt("crash_type") == 2 }
        assertTrue(crash.getString("crash_name").startsWith("signal 11"))
        assertTrue(crash.getString("native_track").contains("libapp.so"))
        assertFalse(file.exists())

        NativeHttpHandler.onNativeHttp("http://127.0.0.1:9/native", "GET", 503, 1000, 1250, 10, 20, null)
        await { events("request_infos").isNotEmpty() }
        val request = JSONObject(events("request_infos").single())
        assertEquals(503, request.getInt("http_code"))
        assertEquals(250, request.getLong("response_time"))
        assertEquals(1, request.getInt("is_error"))
    }

    @Test
    fun a11_clickOnAFrameActivityIsAnEvent() {
        val activity = Robolectric.buildActivity(FMFCompatActivity::class.java).setup().get()
        val button = Button(activity)
        button.text = "Buy"
        activity.onClick(button)
        await { events("event_infos").any { JSONObject(it).optString("action_title") == "Buy" } }
    }
}

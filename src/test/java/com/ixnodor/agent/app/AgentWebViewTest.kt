package com.ixnodor.agent.app

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebView
import com.ixnodor.agent.app.AgentTest.Companion.afterFirstUploadPass
import com.ixnodor.agent.app.AgentTest.Companion.events
import com.ixnodor.agent.app.config.ConfigModel
import com.ixnodor.agent.app.mobile.bitmap.BitmapProcessor
import com.ixnodor.agent.app.mobile.h5.CalledByWebview
import com.ixnodor.agent.app.mobile.h5.CalledByWebview17
import com.ixnodor.agent.app.mobile.h5.webview.CWWebViewClient
import com.ixnodor.agent.app.mobile.h5.x5webview.CWX5WebViewClient
import com.ixnodor.agent.app.mobile.h5.xwalkview.CWXWalkResourceClient
import com.ixnodor.agent.app.mobile.json.JSONArrayProcessor
import com.ixnodor.agent.app.mobile.json.JSONObjectProcessor
import com.prirator.dobadirect.HostedTest
import com.prirator.dobadirect.await
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xwalk.core.XWalkView
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

/**
 * The WebView probe: what each client hands its view, and the reports the probe sends back;
 * bitmap and JSON timing.
 */
@RunWith(RobolectricTestRunner::class)
class AgentWebViewTest : HostedTest() {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val probe get() = ConfigModel.getInstance().jsString

    @Before
    fun started() {
        afterFirstUploadPass()
        await { probe == collector.probeScript }
    }

    class RecordingWebView(context: Context) : WebView(context) {
        val loads = mutableListOf<String>()
        override fun loadUrl(url: String) {
            loads.add(url)
        }
    }

    class RecordingXWalkView(context: Context) : XWalkView(context) {
        val loads = mutableListOf<String>()
        override fun load(url: String, content: String?) {
            loads.add(url)
        }
    }

    @Test
    fun webViewClientInjectsTheProbeCodeThenTheMonitors() {
        val view = RecordingWebView(context)
        CWWebViewClient().onPageFinished(view, "http://127.0.0.1/page")
        assertTrue(view.loads[0].startsWith("javascript:") && view.loads[0].contains(probe))
        assertEquals(listOf("javascript:ixnodorStartPageMonitor();", "javascript:IxnodorAddEvent();"), view.loads.drop(1))
    }

    @Test
    fun x5ClientInjectsTheProbe() {
        val view = com.tencent.smtt.sdk.WebView(context)
        val loads = mutableListOf<String>()
        val client = object : CWX5WebViewClient() {}
        try {
            client.onPageFinished(object : com.tencent.smtt.sdk.WebView(context) {
                override fun loadUrl(url: String) {
                    loads.add(url)
                }
            }, "http://127.0.0.1/x5")
        } finally {
            view.destroy()
        }
        assertTrue(loads.first().contains(probe))
    }

    @Test
    fun xWalkClientInjectsTheProbeAndResourceModePrependsIt() {
        val view = RecordingXWalkView(context)
        CWXWalkResourceClient(view).onLoadFinished(view, "http://127.0.0.1/xwalk")
        assertTrue(view.loads.first().contains(probe))

        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/app.js") { exchange ->
            val body = "var app = 1;".toByteArray()
            exchange.responseHeaders.set("Content-Type", "application/javascript")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        ConfigModel.getInstance().setJsInjectMode("resource")
        try {
            val response = CWWebViewClient().shouldInterceptRequest(RecordingWebView(context),
                "http://127.0.0.1:${server.address.port}/app.js")
            assertEquals(probe + "var app = 1;", String(response!!.data.readBytes()))
        } finally {
            ConfigModel.getInstance().setJsInjectMode("code")
            server.stop(0)
        }
    }

    @Test
    fun linkModeAndTheSwitchOff() {
        ConfigModel.getInstance().setJsInjectMode("link")
        val view = RecordingWebView(context)
        try {
            CWWebViewClient().onPageFinished(view, "http://127.0.0.1/linked")
        } finally {
            ConfigModel.getInstance().setJsInjectMode("code")
        }
        assertTrue(view.loads[0].contains("setAttribute('src', '${collector.url()}/rum/Event4Android.js')"))

        ConfigModel.getInstance().setOpenH5(false)
        val quiet = RecordingWebView(context)
        try {
            CWWebViewClient().onPageFinished(quiet, "http://127.0.0.1/quiet")
            CalledByWebview17().send(click("Quiet"))
        } finally {
            ConfigModel.getInstance().setOpenH5(true)
        }
        assertTrue(quiet.loads.isEmpty())
        Thread.sleep(2500)
        assertTrue(events("event_infos").none { it.contains("Quiet") })
    }

    @Test
    fun probeReportsBecomeRecords() {
        val receiver = CalledByWebview17()
        receiver.send(click("Checkout"))
        receiver.ajaxsend("""{"type":"ixnodor_monitor_ajax","payload":{"url":"http://shop.test/cart","uri":"/cart",
            "page_id":"p1","domain":"shop.test","port":"80","events":[{"req_url":"/api/cart","req_method":"POST",
            "rep_code":201,"req_time":1000,"res_time":1200,"timeout":0}]}}""")
        val now = System.currentTimeMillis()
        receiver.ressend("""{"type":"ixnodor_monitor","payload":{"url":"http://shop.test/cart","page_id":"p2",
            "enterTime":${now - 3000},"exitTime":$now,"navigationTiming":{"navigationStart":${now - 3000},
            "responseStart":${now - 2500},"domComplete":${now - 1000}}}}""")
        receiver.errsend("""{"type":"ixnodor_monitor","payload":{"url":"http://shop.test/pay","page_id":"p3",
            "enterTime":${now - 500},"exitTime":$now,"error_list":[{"time":$now,"msg":"x is not defined",
            "line":3,"column":7,"type":"ReferenceError","url":"http://shop.test/pay.js"}]}}""")

        await { events("event_infos").any { JSONObject(it).optString("action_title") == "Checkout" } }
        await { events("ajax_infos").isNotEmpty() }
        assertEquals(201, JSONObject(events("ajax_infos").single()).getInt("rep_code"))
        await { events("webview_infos").size == 2 }
        val pages = events("webview_infos").map { JSONObject(it) }
        assertEquals(3000, pages.single { it.getString("page_id") == "p2" }.getLong("js_duration"))
        val error = pages.single { it.getString("page_id") == "p3" }.getJSONArray("error_list").getJSONObject(0)
        assertEquals("x is not defined", error.getString("msg"))

        val first = receiver.getPageId(0)
        assertEquals(first, receiver.getPageId(0))
        assertNotEquals(first, receiver.getPageId(1))
    }

    @Test
    fun bitmapDecodeAndJsonConstructionAreTimed() {
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val bitmap = BitmapProcessor.decodeByteArray(png, 0, png.size, "ShopActivity", "loadLogo")
        assertEquals(4, bitmap.width)
        assertEquals("v", JSONObjectProcessor.JSONObjectInjector("{\"k\":\"v\"}", "ShopActivity", "parse").getString("k"))
        assertEquals(2, JSONArrayProcessor.JSONArrayInjector("[1,2]", "ShopActivity", "list").length())
        await { events("interactive_infos").size >= 3 }
        val records = events("interactive_infos").map { JSONObject(it) }
        assertEquals("loadLogo", records.single { it.getString("tp") == "image" }.getString("mn"))
        assertEquals(setOf("org.json.JSONObject", "org.json.JSONArray"),
            records.filter { it.getString("tp") == "json" }.map { it.getString("tcn") }.toSet())
    }

    private fun click(text: String) =
        """{"type":"ixnodor_monitor_click","payload":{"linkText":"$text","linkUrl":"http://shop.test/go","page_id":"p0","url":"http://shop.test/"}}"""
}

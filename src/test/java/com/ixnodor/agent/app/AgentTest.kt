package com.ixnodor.agent.app

import android.app.Activity
import android.os.Looper
import android.view.View
import com.ixnodor.agent.app.config.ConfigModel
import com.ixnodor.agent.app.config.ServerConfig
import com.ixnodor.agent.app.data.DataProcessor
import com.ixnodor.agent.app.data.DataSendImpl
import com.ixnodor.agent.app.data.UserInfoSendWorker
import com.ixnodor.agent.app.db.DBManager
import com.ixnodor.agent.app.log.CLog
import com.ixnodor.agent.app.log.CLogConfig
import com.ixnodor.agent.app.mobile.bean.MBasicBean
import com.ixnodor.agent.app.mobile.bean.MEventBean
import com.ixnodor.agent.app.mobile.session.SessionProcessor
import com.ixnodor.agent.app.mobile.view.ViewManager
import com.ixnodor.agent.app.util.CpuMemMonitor
import com.ixnodor.agent.app.util.DeviceUtil
import com.ixnodor.agent.app.util.IxnodorTimer
import com.prirator.dobadirect.HostedTest
import com.prirator.dobadirect.await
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
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The agent as MainApplication starts it (CWSDK.start), against the collector stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AgentTest : HostedTest() {

    @Before
    fun settingsArrived() = afterFirstUploadPass()

    @Test
    fun a1_startSetsTheAgentUpAndRecordsTheStartup() {
        assertTrue(CWSDK.isSdkInited())
        assertEquals("dobadirect-android", ConfigModel.getInstance().appKey)
        assertTrue(DeviceUtil.getDeviceUUID().isNotEmpty())
        assertEquals("Startup", ViewManager.getCurrEventName())
        await { IxnodorTimer.isSynecd() }
    }

    @Test
    fun a2_settingsAndCdnComeFromTheCollectorAndAreCached() {
        assertTrue(collector.settingRequests.any { JSONObject(it).getString("app_key") == "dobadirect-android" })
        val model = ConfigModel.getInstance()
        assertTrue(model.isOpenSocket && model.isOpenInteractive && model.isSdkExpired)
        assertEquals(60_000L, model.dataSendInterval)
        assertTrue(model.isAddHeader("http://127.0.0.1:1/x"))
        assertFalse(model.isAddHeader("http://other.example/x"))
        val sp = CWSDK.getAppContext()
            .getSharedPreferences("com.ixnodor.sdk.mobile.sdk_config", 0)
        assertTrue(sp.getBoolean("com.ixnodor.sdk.mobile.sdk_config_license", false))
        // The probe script is fetched, held and kept on the first fetch.
        await { model.jsString == collector.probeScript }
        assertEquals(collector.probeScript, CWSDK.getAppContext().getSharedPreferences("com.ixnodor.sdk.mobile.jscode", 0)
            .getString("com.ixnodor.sdk.mobile.jscode_str", null))
    }

    @Test
    fun a3_recordsAreStoredAndTheExpiredLicenceStopsTheUpload() {
        CWSDK.setCustomEvent("pay", "Pay now")
        await { events("event_infos").any { it.contains("Pay now") } }

        assertTrue(DataSendImpl.process())
        assertEquals(0, DBManager.getEventsCount())
        assertTrue(collector.uploads.isEmpty())
    }

    @Test
    fun a4_userInfoIsUploaded() {
        CWSDK.setUserInfo("user-7", mapOf("level" to "gold"))
        await(25_000) { collector.userInfos.isNotEmpty() }
        val info = JSONObject(collector.userInfos.last())
        assertTrue(info.toString(), info.toString().contains("user-7") && info.toString().contains("gold"))
        assertEquals("user-7", UserInfoSendWorker.getUserInfoID())
    }

    @Test
    fun a5_deviceIdChannelAndViewId() {
        CWSDK.setDeviceId("device-1")
        CWSDK.setChannel("store")
        assertEquals("device-1", DeviceUtil.getDeviceUUID())
        assertEquals("store", DeviceUtil.getChannel())
        val view = View(RuntimeEnvironment.getApplication())
        CWSDK.setViewId(view, "x".repeat(40))
        assertEquals("x".repeat(36), view.getTag(ViewManager.VIEW_CONSTANT))
    }

    @Test
    fun a10_customEventTagFallsBackToTheActionName() {
        CWSDK.setCustomEvent("share", "N")
        await { events("event_infos").any { JSONObject(it).optString("event_tag") == "share" } }
    }

    @Test
    fun a19_a20_logFileAndCpuMemoryMonitor() {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "log")
        CLog.initLogger(CLogConfig(true, true, dir.path))
        CLog.i("agent log line %s", "42")
        CLog.e("pay failed", IllegalStateException("card declined"))
        // A config that names no folder keeps the one in use.
        CLog.initLogger(CLogConfig().setLogFile(true))
        CLog.i("kept folder %s", "7")
        CLog.initLogger(CLogConfig(true, false, dir.path))
        shadowOf(Looper.getMainLooper()).idle()
        await { dir.listFiles()?.any { it.readText().contains("agent log line 42") } == true }
        await { dir.listFiles()?.any { it.readText().contains("card declined") } == true }
        await { dir.listFiles()?.any { it.readText().contains("kept folder 7") } == true }

        val monitor = CpuMemMonitor("test-monitor")
        monitor.process()
        monitor.process()
        assertTrue(CpuMemMonitor.getMemUsed() > 0)
        assertTrue(CpuMemMonitor.getCpuUsedPercent() in 0..100)
    }

    @Test
    fun collectSwitchesFollowTheSettings() {
        try {
            switches()
        } finally {
            // Back to the collector's settings for the other tests.
            assertTrue(ServerConfig(RuntimeEnvironment.getApplication()).parse(
                """{"code":1000,"data":{"socket":1,"interactive":1,"params":1,"license_expired":1}}"""))
        }
    }

    private fun switches() {
        val model = ConfigModel.getInstance()
        val parsed = ServerConfig(RuntimeEnvironment.getApplication()).parse(
            """{"code":1000,"data":{"socket":0,"interactive":0,"anr":0,"license_expired":0}}""")
        assertTrue(parsed)
        assertFalse(model.isCollect(8) || model.isCollect(17) || model.isCollect(2))
        assertTrue(model.isCollect(1) && model.isCollect(3) && model.isCollect(4) && model.isCollect(7))
        assertFalse(model.isSdkExpired)
        // A reply without code 1000 or without data is refused and changes nothing.
        assertFalse(ServerConfig(RuntimeEnvironment.getApplication()).parse("""{"code":1001,"data":{"socket":1}}"""))
        assertFalse(ServerConfig(RuntimeEnvironment.getApplication()).parse("""{"code":1000,"data":{}}"""))
        assertFalse(model.isCollect(8))
        // A switched-off type is not stored.
        assertFalse(DataProcessor.insert(com.ixnodor.agent.app.mobile.bean.MAnrBean()))
        assertTrue(DataProcessor.insert(com.ixnodor.agent.app.mobile.bean.MCustomExpBean()))
    }

    @Test
    fun storeDropsRowsByAgeAndType() {
        val now = IxnodorTimer.getIxnodorTimeMilli()
        val day = 86_400_000L
        DBManager.insert("{\"n\":1}", "test_infos", now)
        DBManager.insert("{\"n\":2}", "test_infos", now - 2 * day)
        DBManager.insert("{\"n\":3}", "test_infos", now - day * 400)
        // Only the named type is dropped by age; then every type older than the cut.
        DBManager.deleteCommentsByTime(now + 1, "session_infos")
        assertEquals(3, events("test_infos").size)
        DBManager.deleteCommentsByTime(now - day * 30)
        assertEquals(listOf("{\"n\":1}", "{\"n\":2}"), events("test_infos"))
        DBManager.deleteCommentsByIds(DBManager.getEvents(1000).filter { it.type == "test_infos" }.map { it._id })
        assertTrue(events("test_infos").isEmpty())

        val basic = MBasicBean()
        basic.addList(basic, "nest_exp_cus", "{\"exception_name\":\"E\"}")
        assertTrue(JSONObject(basic.toString()).getJSONArray("crash_infos").getJSONObject(0).has("exception_name"))
    }

    companion object {
        /**
         * The collector's settings (licence expired) arrive first; the upload worker's first pass,
         * 4 s after the start, purges what the start stored, so records made after it stay until
         * the next pass.
         */
        fun afterFirstUploadPass() {
            await { ConfigModel.getInstance().isSdkExpired }
            await { System.currentTimeMillis() > appCreated + 6000 }
        }

        fun events(type: String): List<String> =
            DBManager.getEvents(1000).filter { it.type == type }.map { it.event }
    }
}

package com.zennoza.push_common

import android.app.Application
import android.app.NotificationManager as SystemNotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.google.firebase.messaging.RemoteMessage
import com.prirator.dobadirect.HostedTest
import com.prirator.dobadirect.await
import com.prirator.dobadirect.MainActivity
import com.prirator.dobadirect.MyPushReceiver
import com.prirator.stubs.PushServer
import com.zennoza.push_common.notification.BackgroundActivity
import com.zennoza.push_common.notification.NotificationBuilder
import com.zennoza.push_common.notification.NotificationManager
import com.zennoza.push_common.notification.NotificationRemoveReceiver
import com.zennoza.push_common.notification.NotificationType
import com.zennoza.third_core.push.parse.MessageParseManager
import com.zennoza.third_core.register.ThirdPushManager
import com.zennoza.third_fcm.FcmMessageParse
import com.zennoza.third_fcm.FcmReceiver
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Push as the app joins it (MainApplication: initManager, FcmRegister), against the push server
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest : HostedTest() {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val notifications get() =
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as SystemNotificationManager).allNotifications

    companion object {
        private lateinit var push: PushServer

        @JvmStatic
        @BeforeClass
        fun pushServer() {
            push = PushServer()
            push.start()
            // The app hands it to RetrofitFactory.init before its initManager.
            System.setProperty("pushBaseUrl", push.url())
        }

        @JvmStatic
        @AfterClass
        fun stop() = push.stop()
    }


    private fun logged(text: String) = ShadowLog.getLogsForTag("FOCUS_PUSH").any { it.msg.contains(text) }

    private fun textNotification(id: Int, extra: String?) =
        NotificationBuilder.Builder(id, NotificationManager.getDefaultNotificationChannelId(app), "Sale", "Half price",
            NotificationType.TEXT, "msg-$id").setExtraParam(extra).build()

    @Test
    fun p1_p2_managerIsReadyAndATextNotificationIsPosted() {
        assertEquals(app, PushCommonManager.instance().context)
        val channels = app.getSystemService(SystemNotificationManager::class.java)
        assertNotNull(channels.getNotificationChannel(NotificationManager.getDefaultNotificationChannelId(app)))

        NotificationManager.createNotification(app, textNotification(7, "{}"))
        val posted = notifications.single()
        assertEquals("Sale", posted.extras.getString("android.title"))
        assertEquals("Half price", posted.extras.getString("android.text"))
        assertNotNull(posted.contentIntent)
        assertNotNull(posted.deleteIntent)
        // Without an icon of its own, a notification takes the app's.
        assertEquals(com.prirator.dobadirect.R.drawable.ic_launcher, posted.smallIcon.resId)
    }

    @Test
    fun p3_clickOpensTheUrlAndIsReported() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val click = Intent(app, BackgroundActivity::class.java)
            .putExtra("focus_notification_id", 8)
            .putExtra("focus_notification_title", "Sale")
            .putExtra("focus_notification_extra_param", "{\"url\":\"https://shop.test/sale\"}")
            .putExtra("focus_notification_message_id", "msg-8")
        val background = Robolectric.buildActivity(BackgroundActivity::class.java, click).create().get()
        assertTrue(background.isFinishing)
        await { shadowOf(activity).peekNextStartedActivity() != null }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("https://shop.test/sale", opened.dataString)
        // From the receiver's context the view opens in a task of its own.
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        await { push.clicks.any { it.optString("msgId") == "msg-8" } }
        assertEquals("dobadirect", push.clicks.first { it.optString("msgId") == "msg-8" }.getString("appId"))
        // The app's client sends the library's headers.
        val headers = push.headers.last()
        assertEquals(listOf("dobadirect", app.packageName, "2.1.0"), listOf("appId", "packageName", "version").map { headers.getFirst(it) })
    }

    @Test
    fun p4_p5_removalAndArrivalReachTheReceiver() {
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Another app's receiver of the same actions, listed first, is passed over.
        for (action in listOf(NotificationManager.PUSH_NOTIFICATION_DELETE_ACTION, NotificationManager.PUSH_NOTIFICATION_ARRIVE_ACTION)) {
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(action), ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = "other.app"; name = "other.app.Receiver" }
            })
        }
        NotificationRemoveReceiver().onReceive(app, Intent().putExtra("focus_notification_title", "Gone"))
        NotificationManager.sendPushArrivedBroadcast(app, 9, "Here", "now", "{}", "msg-9")
        await { logged("onNotificationRemove: title: Gone") && logged("onNotificationArrived: title: Here") }
        val targets = shadowOf(app).broadcastIntents.map { it.component?.className }
        assertTrue(targets.all { it == MyPushReceiver::class.java.name })
    }

    @Test
    fun p6_tokenIsReported() {
        ThirdPushManager.reportToken(app, 6, "fcm-token-1")
        await { push.registrations.any { it.optString("manufacturerToken") == "fcm-token-1" } }
        val registration = push.registrations.first { it.optString("manufacturerToken") == "fcm-token-1" }
        assertEquals("6", registration.getString("deviceType"))
        assertEquals(PushCommonUtil.getDeviceId(app), registration.getString("deviceToken"))
    }

    @Test
    fun p7_p8_trayClickInTheLauncherOpensTheUrlAndIsReported() {
        assertTrue(MessageParseManager.defaultMessageParses.any { it is FcmMessageParse })
        fun tray(id: Int) = Intent(app, MainActivity::class.java).putExtra("fmf_push_extra", JSONObject()
            .put("notify_id", id).put("notify_extra", "{\"url\":\"https://shop.test/$id\"}").put("notify_msg_id", "msg-$id").toString())
        val launcher = Robolectric.buildActivity(MainActivity::class.java, tray(5)).setup()
        assertEquals("https://shop.test/5", shadowOf(launcher.get()).nextStartedActivity.dataString)
        launcher.newIntent(tray(6))
        assertEquals("https://shop.test/6", shadowOf(launcher.get()).nextStartedActivity.dataString)
        await { push.clicks.any { it.optString("msgId") == "msg-5" } && push.clicks.any { it.optString("msgId") == "msg-6" } }

        // Without the extra, or with one that is not JSON, nothing is opened.
        assertNull(FcmMessageParse().parseMessageFromIntent(Intent()))
        assertEquals("fcm", FcmMessageParse().getMessageSource())
        launcher.newIntent(Intent().putExtra("fmf_push_extra", "not json"))
        launcher.newIntent(Intent())
        assertNull(shadowOf(launcher.get()).nextStartedActivity)
    }

    @Test
    fun p9_fcmMessageIsShownAndRegisterTakesTheNoPlayServicesBranch() {
        assertTrue(MessageParseManager.registerMessageParses.isEmpty())
        assertTrue(logged("not support FCM"))

        val bundle = Bundle()
        bundle.putString("gcm.n.e", "1")
        bundle.putString("gcm.n.title", "Flash")
        bundle.putString("gcm.n.body", "Ends soon")
        bundle.putString("fmf_push_extra", "{\"notify_msg_id\":\"msg-fcm\",\"notify_extra\":\"deal\"}")
        val receiver = Robolectric.buildService(FcmReceiver::class.java).create().get()
        receiver.onMessageReceived(RemoteMessage(bundle))
        await { notifications.any { it.extras.getString("android.title") == "Flash" } }
        assertEquals("Ends soon", notifications.single().extras.getString("android.text"))
        assertEquals(0xFF1976D2.toInt(), notifications.single().color)
    }

    @Test
    fun aFailedReportIsNotTakenAsDone() {
        // The server refuses a registration without a token of the app's own.
        ThirdPushManager.reportToken(app, 6, "")
        await { logged("FMF: reportToken  manufacturerToken is required") }
        assertTrue(push.registrations.none { it.optString("manufacturerToken").isEmpty() })
    }
}

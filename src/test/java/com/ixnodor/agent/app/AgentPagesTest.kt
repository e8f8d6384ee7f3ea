package com.ixnodor.agent.app

import android.app.Activity
import android.os.Looper
import com.ixnodor.agent.app.AgentTest.Companion.events
import com.ixnodor.agent.app.mobile.session.SessionProcessor
import com.prirator.dobadirect.HostedTest
import com.prirator.dobadirect.await
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Pages, sessions and start timing come from the activity callbacks the agent registers on the
 * app it starts with, so this runs on the first app of its process.
 */
@RunWith(RobolectricTestRunner::class)
class AgentPagesTest : HostedTest() {

    @Test
    fun a12_a13_a14_pagesSessionAndStartTiming() {
        AgentTest.afterFirstUploadPass()
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        await { events("view_infos").any { JSONObject(it).optString("class_name") == Activity::class.java.name } }
        await { events("startup_infos").isNotEmpty() }
        assertTrue(SessionProcessor.getInstance().sessionId.isNotEmpty())
    }

}

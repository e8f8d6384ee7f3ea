package com.prirator.frame.common.manager

import org.robolectric.RuntimeEnvironment
import com.prirator.dobadirect.HostedTest
import com.prirator.frame.common.FMFCommonConfigHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FMFSharedPreferenceManagerTest : HostedTest() {

    @Test
    fun putAndGetThroughTheAppContext() {
        FMFCommonConfigHelper.init(RuntimeEnvironment.getApplication())
        assertEquals("dobadirect", FMFCommonConfigHelper.getProductName())

        FMFSharedPreferenceManager.putString("token", "abc")
        FMFSharedPreferenceManager.putInt("count", 3)
        assertEquals("abc", FMFSharedPreferenceManager.getString("token", ""))
        assertEquals(3, FMFSharedPreferenceManager.getInt("count", 0))

        FMFSharedPreferenceManager.remove("token")
        assertFalse(FMFSharedPreferenceManager.isKeyExist("token"))
    }
}

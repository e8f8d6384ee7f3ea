package com.zennoza.captcha

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.prirator.dobadirect.HostedTest
import com.prirator.dobadirect.await
import com.prirator.stubs.CaptchaServer
import com.zennoza.captcha.data.remote.CaptchaModel
import com.zennoza.captcha.util.checkResponseCode2CheckResult
import com.zennoza.captcha.util.filterList
import com.zennoza.captcha.util.getNoMoreThanTwoDigits
import com.zennoza.captcha.viewmodel.CaptchaViewModel
import com.zennoza.captcha.widget.CaptchaDragView
import com.zennoza.captcha.widget.CaptchaStatus
import com.zennoza.captcha.widget.TimePointData
import com.zennoza.captcha.widget.captcha_dialog.Captcha
import com.zennoza.captcha.widget.captcha_dialog.CaptchaConfiguration
import com.zennoza.captcha.widget.captcha_dialog.CaptchaDragViewDialog
import com.zennoza.captcha.widget.captcha_dialog.CaptchaListener
import com.zennoza.captcha.widget.captcha_dialog.CloseType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

/**
 * The slider captcha against the captcha server stand-in, reached through captcha_host.
 */
@RunWith(RobolectricTestRunner::class)
class CaptchaTest : HostedTest() {
    private lateinit var server: CaptchaServer

    @Before
    fun serve() {
        server = CaptchaServer()
        server.start()
        pointCaptchaHostAt(server.url() + "/")
    }

    @After
    fun stop() = server.stop()

    private fun pointCaptchaHostAt(host: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("captcha_host", host)
    }


    private fun check(trail: List<TimePointData>): CaptchaModel {
        var result: CaptchaModel? = null
        CaptchaViewModel().checkCaptcha(Gson().toJson(trail.map { arrayOf(it.x, it.y, it.time) }), "client-1", "login")
            .observeForever { result = it }
        await { result != null }
        return result!!
    }

    private fun trail(step: Long, xs: List<Float>): List<TimePointData> {
        val start = System.currentTimeMillis()
        return xs.mapIndexed { i, x -> TimePointData(x, 20f, start + i * step) }
    }

    @Test
    fun c1_dialogDragReachesTheListener() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val answers = mutableListOf<String>()
        Captcha.getInstance().init(CaptchaConfiguration.Builder().captchaId("login").listener(object : CaptchaListener {
            override fun successRemote(key: String) { answers.add("remote:$key") }
            override fun successLocal(key: String, message: String) { answers.add("local:$key") }
            override fun onError(checkResult: CheckResult, message: String) { answers.add("error:$checkResult") }
            override fun onClose(closeType: CloseType) { answers.add("close:$closeType") }
        }).builder(activity)).validate()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("CaptchaDragDialogView") as CaptchaDragViewDialog
        val view = dialog.dialog!!.findViewById<CaptchaDragView>(R.id.cd_captcha_dialog_captcha)
        // A bar of its own height, not the dialog's.
        assertEquals((44 * activity.resources.displayMetrics.density).toInt(), view.measuredHeight)
        view.measure(600, 100)
        view.layout(0, 0, 600, 100)

        drag(view, stepMs = 40)
        await { answers.any { it.startsWith("close:") } }
        assertTrue(answers.toString(), answers[0].startsWith("remote:validated-"))
        assertEquals("close:VERIFY_SUCCESS_CLOSE", answers[1])
        assertTrue(server.issued.isEmpty())
    }

    @Test
    fun c1_theDialogOutlivesARotation() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        Captcha.getInstance().init(CaptchaConfiguration.Builder().captchaId("login").builder(controller.get())).validate()
        shadowOf(Looper.getMainLooper()).idle()
        controller.recreate()
        val dialog = controller.get().supportFragmentManager.findFragmentByTag("CaptchaDragDialogView") as CaptchaDragViewDialog
        assertEquals("login", dialog.requireArguments().getString("captchaId"))
    }

    @Test
    fun c1_aDragWithoutACaptchaIdStopsTheSpinner() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = activity.layoutInflater.inflate(R.layout.dialog_captcha, null)
            .findViewById<CaptchaDragView>(R.id.cd_captcha_dialog_captcha)!!
        view.measure(600, 100)
        view.layout(0, 0, 600, 100)
        drag(view, stepMs = 10)
        val spinner = CaptchaDragView::class.java.getDeclaredField("rotateAnimation").also { it.isAccessible = true }
        assertTrue(spinner.get(view) != null)
        assertTrue(!(spinner.get(view) as android.animation.ValueAnimator).isRunning)
    }

    @Test
    fun c1_fiveFailedDragsAskForARefresh() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val view = activity.layoutInflater.inflate(R.layout.dialog_captcha, null)
            .findViewById<CaptchaDragView>(R.id.cd_captcha_dialog_captcha)
        val errors = mutableListOf<CheckResult>()
        view.setCaptchaId("login")
        view.setCaptchaCheckResultListener(object : com.zennoza.captcha.widget.CaptchaCheckResultListener {
            override fun successRemote(key: String) {}
            override fun successLocal(key: String, message: String) {}
            override fun error(checkResult: CheckResult, message: String) { errors.add(checkResult) }
        })
        view.measure(600, 100)
        view.layout(0, 0, 600, 100)
        for (attempt in 1..5) {
            // A drag that goes back on its way is refused by the server.
            drag(view, stepMs = 40, back = true)
            await { errors.size == attempt }
            // The view resets itself half a second after a failure.
            val resetAt = System.currentTimeMillis() + 700
            if (attempt < 5) await { System.currentTimeMillis() > resetAt }
        }
        assertEquals(List(5) { CheckResult.CAPTCHA_ERROR }, errors)
        val status = CaptchaDragView::class.java.getDeclaredField("currentCaptchaStatus").also { it.isAccessible = true }
        assertEquals(CaptchaStatus.MANY_TIMES, status.get(view))
    }

    @Test
    fun c2_viewModelChecksGoodAndBadTrailsAndGoesOfflineWithoutTheServer() {
        val good = check(trail(60, listOf(5f, 40f, 90f, 160f, 240f)))
        assertTrue(good is CaptchaModel.SuccessRemote)

        val backwards = check(trail(60, listOf(5f, 90f, 40f, 240f)))
        assertEquals(CheckResult.CAPTCHA_ERROR, (backwards as CaptchaModel.Failure).checkResult)

        val port = ServerSocket(0).use { it.localPort }
        pointCaptchaHostAt("http://127.0.0.1:$port/")
        val offline = check(trail(60, listOf(5f, 40f, 90f)))
        assertEquals("FCAPTCHA_OFFLINE", (offline as CaptchaModel.SuccessLocal).key)
    }

    @Test
    fun repCodesAndTrailThinning() {
        assertEquals(CheckResult.SUCCESS, checkResponseCode2CheckResult("0000"))
        assertEquals(CheckResult.PARAM_NULL_ERROR, checkResponseCode2CheckResult("0011"))
        assertEquals(CheckResult.CAPTCHA_CODE_ERROR, checkResponseCode2CheckResult("6112"))
        assertEquals(CheckResult.UNKNOWN_ERROR, checkResponseCode2CheckResult("1234"))

        val points = (0 until 1000).map { TimePointData(it.toFloat(), 0f, it.toLong()) }
        val thinned = points.filterList()
        assertTrue(thinned.size <= 400)
        assertEquals(points.first(), thinned.first())
        assertEquals(250, thinned.size)
        val few = points.take(10)
        assertEquals(few, few.filterList())

        // Two decimals at most, read back the same where the locale writes a decimal comma.
        val locale = java.util.Locale.getDefault()
        java.util.Locale.setDefault(java.util.Locale.GERMANY)
        try {
            assertEquals(1.23f, 1.239f.getNoMoreThanTwoDigits())
        } finally {
            java.util.Locale.setDefault(locale)
        }
    }

    private fun drag(view: CaptchaDragView, stepMs: Long, back: Boolean = false) {
        val down = SystemClock.uptimeMillis()
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, y, 0))
        val xs = (60..650 step 50).toMutableList()
        if (back) xs.add(4, 110)
        for (x in xs) {
            Thread.sleep(stepMs)
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x.toFloat(), y, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 650f, y, 0))
    }
}

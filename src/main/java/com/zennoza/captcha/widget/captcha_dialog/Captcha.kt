/*
 * Shows the drag captcha dialog from a stored configuration and relays its results to the caller.
 * A caller runs init with a CaptchaConfiguration and then validate. validate opens a
 * CaptchaDragViewDialog in the configuration's activity and forwards each success, error and close
 * event to the configuration's CaptchaListener.
 */
package com.zennoza.captcha.widget.captcha_dialog

import android.util.Log
import com.zennoza.captcha.CheckResult
import com.zennoza.captcha.widget.CaptchaCheckResultListener

class Captcha {
    private var mCaptchaConfiguration: CaptchaConfiguration? = null
    fun init(captchaConfiguration: CaptchaConfiguration): Captcha {
        mCaptchaConfiguration = captchaConfiguration
        return this
    }

    private var lastValidateTime = 0L

    fun validate() {
        // Calls within 500 ms of the last accepted one are dropped. With an accepted call at 1000
        // ms, a call at 1400 ms returns here and one at 1501 ms goes through. The time is recorded
        // even when no configuration is set.
        if (System.currentTimeMillis() - lastValidateTime <= 500)
            return //防止重复点击
        lastValidateTime = System.currentTimeMillis()

        mCaptchaConfiguration?.also { configuration ->
            CaptchaDragViewDialog(
                configuration.mCaptchaId
            ).setCanTouchOutside(configuration.mTouchOutsideDisappear)
                .setCloseTypeListener {
                    // These callbacks read mCaptchaConfiguration when they fire, not when the
                    // dialog is built, so a later init sends this dialog's events to the newer
                    // listener.
                    mCaptchaConfiguration?.mCaptchaListener?.onClose(it)
                }.setCaptchaListener(object : CaptchaCheckResultListener {
                    override fun successRemote(key: String) {
                        mCaptchaConfiguration?.mCaptchaListener?.successRemote(key)
                    }

                    override fun successLocal(key: String, message: String) {
                        mCaptchaConfiguration?.mCaptchaListener?.successLocal(key, message)
                    }

                    override fun error(checkResult: CheckResult, message: String) {
                        mCaptchaConfiguration?.mCaptchaListener?.onError(checkResult, message)
                    }
                }).also {
                    it.show(configuration.activity.supportFragmentManager, "CaptchaDragDialogView")
                }
        } ?: kotlin.run {
            Log.e("Captcha","configuration can not be null!!")
        }
    }

    companion object {

        private var mInstance: Captcha? = null
            get() {
                if (field == null)
                    field = Captcha()
                return field
            }

        @Synchronized
        @JvmStatic
        fun getInstance(): Captcha {
            return requireNotNull(mInstance)
        }
    }

}

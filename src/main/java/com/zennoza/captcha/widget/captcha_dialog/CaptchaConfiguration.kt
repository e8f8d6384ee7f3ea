/*
 * Holds the options for one captcha dialog: the captcha id, the result listener and whether an
 * outside touch closes it. Builder gathers them through chained calls, and builder(activity)
 * creates the configuration. Its init copies the values, so later changes to the Builder do not
 * reach it.
 */
package com.zennoza.captcha.widget.captcha_dialog

import androidx.fragment.app.FragmentActivity

/**
 * The activity must be a FragmentActivity because Captcha shows the dialog through its
 * supportFragmentManager.
 */
class CaptchaConfiguration(val activity: FragmentActivity, builder: Builder) {
    var mCaptchaId: String? = null
    var mCaptchaListener: CaptchaListener? = null
    var mTouchOutsideDisappear = false

    init {
        this.mTouchOutsideDisappear=builder.mTouchOutsideDisappear
        this.mCaptchaId=builder.mCaptchaId
        mCaptchaListener=builder.mListener
    }


    class Builder {

        var mCaptchaId: String? = null
        var mListener: CaptchaListener? = null
        var mTouchOutsideDisappear: Boolean = false

        fun captchaId(captchaId: String): Builder {
            mCaptchaId = captchaId
            return this
        }

        fun listener(listener: CaptchaListener): Builder {
            mListener = listener
            return this
        }

        fun setTouchOutsideDisappear(touchOutsideDisappear: Boolean): Builder {
            mTouchOutsideDisappear = touchOutsideDisappear
            return this
        }


        fun builder(activity: FragmentActivity): CaptchaConfiguration {
            return CaptchaConfiguration(activity, this)
        }
    }

}

/*
 * Hosts a CaptchaDragView in a dialog fragment and reports its outcome. Callers chain
 * setCanTouchOutside, setCloseTypeListener and setCaptchaListener before show. onCreateView wires
 * the drag view to the stored captcha id and listener, and onStart sizes the window. onDismiss
 * tells the close listener whether the dialog closed after a successful check or for any other
 * reason.
 */
package com.zennoza.captcha.widget.captcha_dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.zennoza.captcha.CheckResult
import com.zennoza.captcha.R
import com.zennoza.captcha.widget.CaptchaCheckResultListener
import com.zennoza.captcha.widget.CaptchaDragView

class CaptchaDragViewDialog() : DialogFragment() {
    // Kept in the arguments, so a dialog that the fragment manager recreates (after a rotation)
    // through the no-argument constructor checks the same captcha.
    private val captchaId: String? get() = arguments?.getString("captchaId")

    constructor(captchaId: String?) : this() {
        arguments = Bundle().apply { putString("captchaId", captchaId) }
    }

    private var mListener: CaptchaCheckResultListener? = null
    private var mTouchOutsideDisappear = false

    /**
     * Stays USER_CLOSE unless a successful check changes it, so back presses, outside touches and
     * other dismissals all report USER_CLOSE.
     */
    private var closeType: CloseType = CloseType.USER_CLOSE
    private var mCloseTypeListener: ((close: CloseType) -> Unit)? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before the dialog is created, so that it applies to the dialog.
        setStyle(STYLE_NORMAL, R.style.CaptchaDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.dialog_captcha,
            container
        )

        initView(view)
        initListener(view)
        return view
    }

    private fun initView(rootView: View) {


    }

    private fun initListener(rootView: View) {
        rootView.findViewById<CaptchaDragView>(R.id.cd_captcha_dialog_captcha).also { dragView ->

            dragView.setCaptchaId(captchaId)
            dragView.setCaptchaCheckResultListener(object : CaptchaCheckResultListener {
                override fun successRemote(key: String) {
                    mListener?.successRemote(key)
                    captchaSuccessDismiss()
                }

                override fun successLocal(key: String, message: String) {
                    mListener?.successLocal(key, message)
                    captchaSuccessDismiss()
                }

                // An error is only forwarded and, unlike a success, does not dismiss the dialog.
                override fun error(checkResult: CheckResult, message: String) {
                    mListener?.error(checkResult, message)
                }
            })

        }


    }


    override fun onDismiss(dialog: DialogInterface) {
        mCloseTypeListener?.invoke(closeType)
        super.onDismiss(dialog)
    }

    fun captchaSuccessDismiss() {
        // closeType is set before dismiss because dismiss leads to onDismiss, which reports
        // closeType to the close listener.
        closeType = CloseType.VERIFY_SUCCESS_CLOSE
        this.dismiss()
    }

    fun setCloseTypeListener(closeTypeListener: ((close: CloseType) -> Unit)): CaptchaDragViewDialog {
        mCloseTypeListener = closeTypeListener
        return this
    }

    fun setCaptchaListener(listener: CaptchaCheckResultListener): CaptchaDragViewDialog {
        mListener = listener
        return this
    }

    fun setCanTouchOutside(touchOutsideDisappear: Boolean): CaptchaDragViewDialog {
        mTouchOutsideDisappear = touchOutsideDisappear
        return this
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // Applied in onStart because the setter runs before show, when the dialog does not exist
        // yet.
        dialog?.setCanceledOnTouchOutside(mTouchOutsideDisappear)
        if (window != null) {
            // The dialog is three quarters of the screen width, for example 810 px on a 1080 px
            // wide screen, and its height wraps the content.
            val screenWidth =
                requireContext().resources.displayMetrics.widthPixels.toFloat() * 6 / 8
            window.attributes.also {
                it.width = screenWidth.toInt()
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = it
                window.setLayout(it.width, it.height)
            }

        }
    }
}

/*
 * Draws and drives a slide-to-verify bar: a white handle that the user drags from the left edge to
 * the right end, over a background whose colour, hint text and icons all follow one CaptchaStatus
 * field. Touch events move the handle and record timestamped points. Reaching the end switches to
 * CONFIRM, and the spinning-icon animator then runs checkCaptchaResult, which sends the trajectory
 * through the view model and maps the result to COMPLETE, FAILING (auto-reset after 0.5 s) or
 * MANY_TIMES (reset by a tap). State changes are followed by invalidate() so that onDraw repaints
 * from the current status. onLayout must run before the first INITIAL draw, because it builds the
 * shine gradient that the draw reads.
 */
package com.zennoza.captcha.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Size
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import androidx.lifecycle.ViewModelProvider
import com.zennoza.captcha.CheckResult
import com.zennoza.captcha.R
import com.zennoza.captcha.data.remote.CaptchaModel
import com.zennoza.captcha.util.dp2px
import com.zennoza.captcha.util.filterList
import com.zennoza.captcha.util.getBitmapFromVectorDrawable
import com.zennoza.captcha.util.getClientUid
import com.zennoza.captcha.util.getNoMoreThanTwoDigits
import com.zennoza.captcha.viewmodel.CaptchaViewModel
import com.google.gson.Gson
import java.math.BigDecimal
import java.util.concurrent.Executors

/**
 * Extends ViewModelStoreOwnerView because ViewModelProvider(this) below needs this view to be a
 * ViewModelStoreOwner, which scopes CaptchaViewModel to the view itself.
 */
class CaptchaDragView : ViewModelStoreOwnerView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The three background colours map to status in drawCaptchaBackground: normalColor for INITIAL
     * and the unreached part while dragging, correctColor for DRAGGING, CONFIRM and COMPLETE, and
     * mistakeColor for FAILING and MANY_TIMES.
     */
    private val normalColor = Color.parseColor("#E6E6E6")
    private val correctColor = Color.parseColor("#00C88C")
    private val mistakeColor = Color.parseColor("#E64545")
    private val blackTextColor = Color.parseColor("#222222")
    private val normalTouchColor = Color.parseColor("#888888")
    private val cornerRadius = dp2px(3f)

    /**
     * The handle's left edge moves over 0..maxDragLength, where maxDragLength = width -
     * touchRectWidth; for example, a 320 px view with a 174 px handle gives a 146 px track.
     */
    private val touchRectWidth = dp2px(58f)
    private val touchRectIconWidth = dp2px(30f).toInt()
    private val captchaBackIconWidth = dp2px(16f).toInt()
    private val arrowWidth = dp2px(4.5f)
    private val arrowsInterval = dp2px(8f)

    /**
     * The hint strings are resolved on first use, which happens in onLayout and onDraw, after the
     * context is available.
     */
    private val captchaStartHint by lazy { context.getString(R.string.captcha_start_hint) }
    private val captchaCompleteHint by lazy { context.getString(R.string.captcha_complete_hint) }
    private val captchaConfirmHint by lazy { context.getString(R.string.captcha_confirm_hint) }
    private val captchaFailingHint by lazy { context.getString(R.string.captcha_failing_hint) }
    private val captchaManyTimesHint by lazy { context.getString(R.string.captcha_many_times_hint) }

    /**
     * backTextRect is refilled on every draw for the current hint; initHintRect holds the start
     * hint's bounds, measured once per layout, and sets both the gradient span and the shine
     * animator's range.
     */
    private val backTextRect = Rect()
    private val initHintRect = Rect()

    /**
     * Assigned in onLayout; the INITIAL branch of drawCaptchaBackground reads it, so a draw before
     * the first layout would throw.
     */
    private lateinit var shineLinearGradient: LinearGradient

    // 滑动区域
    private val touchRectBasePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    // 滑动区域边框
    private val touchRectBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = normalTouchColor
        strokeWidth = 3f
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    // 背景提示
    private val backShinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Used only for the INITIAL hint; its shader is set to shineLinearGradient at draw time.
        textSize = dp2px(14f)
    }

    private val touchRectIconBasePaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    private val touchRectArrowPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = dp2px(1f)
        }
    }
    /**
     * Its colour is overwritten through apply right before each background draw, so the initial
     * value only matters until the first draw.
     */
    private val backRectPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = normalColor
    }

    // 背景提示
    private val textHintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = blackTextColor
        textSize = dp2px(14f)
    }

    /**
     * Created lazily on the first check, scoped to this view as its ViewModelStoreOwner.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(CaptchaViewModel::class.java) }
    private var captchaCheckResultListener: CaptchaCheckResultListener? = null

    // 刷新icon
    private val refreshBitmap by lazy {
        getBitmapFromVectorDrawable(
            context,
            R.drawable.captcha_refresh,
            Size(captchaBackIconWidth, captchaBackIconWidth)
        )
    }

    // 重试icon
    private val retryBitmap by lazy {
        getBitmapFromVectorDrawable(
            context,
            R.drawable.captcha_retry,
            Size(captchaBackIconWidth, captchaBackIconWidth)
        )
    }

    private val correctBitmap by lazy {
        getBitmapFromVectorDrawable(
            context,
            R.drawable.captcha_correct,
            Size(touchRectIconWidth, touchRectIconWidth)
        )
    }

    private val failedBitmap by lazy {
        getBitmapFromVectorDrawable(
            context,
            R.drawable.captcha_failed,
            Size(touchRectIconWidth, touchRectIconWidth)
        )
    }

    /**
     * shineMatrix is the translation that the shine animator writes and that becomes the
     * gradient's local matrix; refreshIconMatrix places and spins the refresh bitmap in CONFIRM.
     */
    private val shineMatrix = Matrix()
    private val refreshIconMatrix = Matrix()

    /**
     * Counts consecutive failed checks; success and entering MANY_TIMES both set it back to 0.
     */
    private var failTime = 0

    private var shineAnimator: ValueAnimator? = null
    private var rotateAnimation: ValueAnimator? = null

    /**
     * dragStartX is the x of the accepted ACTION_DOWN; touchRectStart is the handle offset,
     * clamped to 0..maxDragLength; isStartDrag is true from an accepted down until the end is
     * reached or a restore.
     */
    private var dragStartX = 0f
    private var touchRectStart = 0f
    private var maxDragLength = 0f
    private var isStartDrag = false
    private val clientUid = getClientUid()
    /**
     * Raw move samples for the current drag; cleared when a new drag first leaves offset 0, not on
     * restore.
     */
    private var pointList = ArrayList<TimePointData>()
    /**
     * The single state that both drawing and touch handling branch on.
     */
    private var currentCaptchaStatus = CaptchaStatus.INITIAL

    /**
     * Null or empty makes checkCaptchaResult fail locally with CAPTCHA_ID_NULL instead of calling
     * the view model.
     */
    private var mCaptchaId: String? = null

    fun setCaptchaId(captchaId: String?) {
        mCaptchaId = captchaId
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The background goes first so that the handle in drawTouchRect is painted over it.
        drawCaptchaBackground(canvas)
        drawTouchRect(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Recomputed on every layout so that the clamp in ACTION_MOVE follows the current width.
        maxDragLength = width - touchRectWidth
        backShinePaint.getTextBounds(
            captchaStartHint,
            0,
            captchaStartHint.length,
            initHintRect
        )
        // Left edge of the start hint as it is drawn for INITIAL (centred, then shifted right by
        // half the handle); for example, width 300, text 100 and handle 60 give 150 - 50 + 30 =
        // 130, so the gradient spans 130..230.
        val shineLinearBeginX =
            width / 2f - initHintRect.width() / 2f + touchRectWidth / 2f
        // The stops at 0.25/0.5/0.75 put a light band in the middle of the text span with dark
        // edges, and CLAMP keeps everything outside that span dark.
        shineLinearGradient = LinearGradient(
            shineLinearBeginX,
            0f,
            shineLinearBeginX + initHintRect.width(),
            0f,
            intArrayOf(blackTextColor, normalColor, blackTextColor),
            floatArrayOf(0.25f, 0.5f, 0.75f),
            Shader.TileMode.CLAMP
        )
        // Runs on every layout; startShineAnimate itself returns early unless the status is
        // INITIAL.
        startShineAnimate()
    }

    /**
     * 启动光泽渐变动画
     */
    private fun startShineAnimate() {
        if (currentCaptchaStatus != CaptchaStatus.INITIAL)
            return
        // Cancels any running shine before replacing it, so repeated layouts never stack
        // animators. The range moves the band from 50 px before the text to 50 px past it: with
        // text 100 wide and the span at 130..230, the band centre at 180 travels from 80 to 280.
        shineAnimator?.cancel()
        shineAnimator = ValueAnimator.ofFloat(
            -initHintRect.width() / 2f - 50f,
            initHintRect.width() / 2f + 50f
        )
        // One 2.5 s linear sweep, repeated forever until stopShineAnimate or onDetachedFromWindow
        // cancels it; each frame rebuilds the matrix and invalidates.
        shineAnimator?.duration = 2500
        shineAnimator?.interpolator = LinearInterpolator()
        shineAnimator?.repeatCount = ValueAnimator.INFINITE
        shineAnimator?.addUpdateListener {
            val progress = it.animatedValue as Float
            shineMatrix.reset()
            shineMatrix.setTranslate(progress, 0f)
            invalidate()
        }
        shineAnimator?.start()
    }

    /**
     * 取消光泽渐变动画
     */
    private fun stopShineAnimate() {
        shineAnimator?.cancel()
    }

    /**
     * 启动旋转刷新icon动画
     */
    private fun startRotateRefreshAnimate() {
        // Places the icon about 20 px right of the confirm hint: the text's right edge is width/2
        // + textW/2 - (iconW+20)/2 - handle/2, so with iconW 48 the offsets 14 and 34 leave a 20
        // px gap. The integer division by 2 truncates both offsets.
        val rect = Rect()
        textHintPaint.getTextBounds(captchaConfirmHint, 0, captchaConfirmHint.length, rect)
        val refreshIconX = (width / 2f + rect.width() / 2f)
            .minus((captchaBackIconWidth - 20) / 2)
            .minus(touchRectWidth / 2f)
        val refreshIconY = (height / 2f - captchaBackIconWidth / 2)
        // One full turn per second, repeated until the result observer or detach cancels it.
        rotateAnimation = ValueAnimator.ofFloat(0f, 360f)
        rotateAnimation?.duration = 1000
        rotateAnimation?.repeatCount = ValueAnimator.INFINITE
        rotateAnimation?.interpolator = LinearInterpolator()
        rotateAnimation?.addUpdateListener {
            val animValue = it.animatedValue as Float
            refreshIconMatrix.reset()
            // Translating first and rotating afterwards with postRotate makes the pivot a view
            // coordinate: the icon's horizontal centre at half the view height.
            refreshIconMatrix.postTranslate(
                refreshIconX,
                refreshIconY
            )
            refreshIconMatrix.postRotate(
                animValue,
                refreshIconX + captchaBackIconWidth / 2,
                height / 2f
            )
            invalidate()
        }
        rotateAnimation?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            // The server check starts when the spinner starts; the spinner keeps turning until the
            // result arrives and stopRotateRefreshAnimate runs.
            override fun onAnimationStart(animation: Animator) {
                checkCaptchaResult()
            }
        })

        rotateAnimation?.start()
    }

    /**
     * 停止旋转刷新icon动画
     */
    private fun stopRotateRefreshAnimate() {
        rotateAnimation?.cancel()
    }

    /**
     * 延时0.5s重置验证码
     */
    private fun delayReset() {
        // Sleeps off the main thread, then posts captchaRestore to the main looper, so the view
        // state is only touched on the UI thread; each call creates its own single-thread
        // executor.
        val singleThreadExecutor = Executors.newSingleThreadExecutor()
        val handler = Handler(Looper.getMainLooper())
        singleThreadExecutor.execute {
            Thread.sleep(500)
            handler.post {
                captchaRestore()
            }
        }
        // The thread ends once the delayed restore has been posted.
        singleThreadExecutor.shutdown()
    }

    /**
     * 验证码校验
     */
    private fun checkCaptchaResult() {
        // Builds one [x, y, time] triple per point returned by filterList; x and y go through
        // toString so that BigDecimal takes their decimal text rather than a binary double
        // expansion. Gson then writes a nested JSON array such as [[12.5,40,123456]].
        if (!mCaptchaId.isNullOrEmpty()) {
            val array = pointList.filterList().map {
                return@map arrayOf<BigDecimal>(
                    BigDecimal(it.x.getNoMoreThanTwoDigits().toString()),
                    BigDecimal(it.y.getNoMoreThanTwoDigits().toString()),
                    BigDecimal(it.time)
                )
            }.toTypedArray()
            val trajectoryParams = Gson().toJson(array)
            // Each completed drag calls checkCaptcha again and observes the returned LiveData with
            // observeForever, which needs no lifecycle owner.
            viewModel.checkCaptcha(trajectoryParams, clientUid, mCaptchaId!!)
                .observeForever { result ->
                    stopRotateRefreshAnimate()
                    if (result is CaptchaModel.SuccessRemote) {
                        failTime = 0
                        currentCaptchaStatus = CaptchaStatus.COMPLETE
                        captchaCheckResultListener?.successRemote(result.key)
                    }
                    if (result is CaptchaModel.SuccessLocal) {
                        failTime = 0
                        currentCaptchaStatus = CaptchaStatus.COMPLETE
                        captchaCheckResultListener?.successLocal(result.key, result.message)
                    }
                    if (result is CaptchaModel.Failure) {
                        // Four failures reset automatically; on the fifth, failTime is already 4,
                        // so the status becomes MANY_TIMES, which has no delayReset and waits for
                        // a tap.
                        if (failTime >= 4) {
                            failTime = 0
                            currentCaptchaStatus = CaptchaStatus.MANY_TIMES
                            captchaCheckResultListener?.error(result.checkResult, result.message)
                        } else {
                            failTime++
                            currentCaptchaStatus = CaptchaStatus.FAILING
                            captchaCheckResultListener?.error(result.checkResult, result.message)
                            delayReset()
                        }
                    }
                    invalidate()
                }
        } else {
            // Mirrors a failed check, with spinner stop, FAILING, the listener callback and the
            // 0.5 s reset, but leaves failTime unchanged.
            stopRotateRefreshAnimate()
            currentCaptchaStatus = CaptchaStatus.FAILING
            captchaCheckResultListener?.error(CheckResult.CAPTCHA_ID_NULL, "captchaID can not be null!!")
            invalidate()
            delayReset()
        }
    }


    /**
     * Passing null removes the listener; every callback site uses a safe call.
     */
    fun setCaptchaCheckResultListener(captchaCheckResultListener: CaptchaCheckResultListener?) {
        this.captchaCheckResultListener = captchaCheckResultListener
    }

    /**
     * 按钮还原动画
     */
    private fun startRevertStateAnimate(currentTouchRectStart: Float) {
        // The handle slides back from its current offset to 0 over a time proportional to the
        // distance: a full track takes 1000 ms, and halfway (73 of 146 px) takes 500 ms. The
        // status stays DRAGGING during the slide, so the green split follows the handle back.
        val valueAnimator = ValueAnimator.ofFloat(currentTouchRectStart, 0f)
        valueAnimator.repeatCount = 0
        valueAnimator.duration = ((currentTouchRectStart / maxDragLength) * 1000).toLong()
        valueAnimator.addUpdateListener {
            touchRectStart = it.animatedValue as Float
            invalidate()
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Only after the slide ends does the status return to INITIAL and the shine
                // restart.
                captchaRestore()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        valueAnimator.start()
    }

    /**
     * 验证码重置
     */
    private fun captchaRestore() {
        // Sets the status to INITIAL, returns the handle to offset 0 and clears the drag flag;
        // pointList and failTime are left as they are.
        currentCaptchaStatus = CaptchaStatus.INITIAL
        dragStartX = 0f
        touchRectStart = 0f
        isStartDrag = false
        invalidate()
        startShineAnimate()
    }

    /**
     * 验证码重置
     */
    fun reset() {
        // Public entry for a host to return the bar to INITIAL at any time.
        captchaRestore()
    }


    /**
     * 判断Point坐标位于默认滑动区域内
     */
    private fun isInitialRectArea(pointF: PointF): Boolean {
        // Strict bounds, so a touch must land strictly inside the handle's resting area, between 0
        // and touchRectWidth horizontally and between 0 and height vertically.
        return (pointF.x > 0 && pointF.x < touchRectWidth && pointF.y > 0 && pointF.y < height)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The detector sees every event first; whatever it reports as handled returns here and
        // skips the switch. In MANY_TIMES, onDown returns true, so a down in that state never
        // reaches the switch.
        if (gestureDetector.onTouchEvent(event)) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Rejecting a down in other states leaves CONFIRM, COMPLETE and FAILING
                // untouchable; a MANY_TIMES down arriving here falls through to return false.
                if (currentCaptchaStatus != CaptchaStatus.INITIAL && currentCaptchaStatus != CaptchaStatus.MANY_TIMES) {
                    return false
                }
                // A drag can only begin on the handle at its resting place; returning true claims
                // the gesture so that the following moves arrive.
                if (currentCaptchaStatus == CaptchaStatus.INITIAL && isInitialRectArea(
                        PointF(event.x, event.y)
                    )
                ) {
                    dragStartX = event.x
                    isStartDrag = true
                    return true
                }
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                // isStartDrag filters out moves from gestures that did not start on the handle,
                // and it stops tracking once CONFIRM is reached.
                if (currentCaptchaStatus != CaptchaStatus.INITIAL && currentCaptchaStatus != CaptchaStatus.DRAGGING) {
                    return false
                }
                if (!isStartDrag)
                    return false

                // The handle follows the finger's travel since the down: a down at 30 and a move
                // to 200 give 170, which clamps to 146 when maxDragLength is 146.
                var currentTouchRectStart = event.x - dragStartX

                when {
                    currentTouchRectStart > maxDragLength -> {
                        currentTouchRectStart = maxDragLength
                    }
                    currentTouchRectStart < 0 -> {
                        currentTouchRectStart = 0f
                    }
                }

                // A move that leaves the clamped offset unchanged records no point and triggers no
                // redraw.
                if (currentTouchRectStart == touchRectStart)
                    return true

                touchRectStart = currentTouchRectStart

                // The first move away from 0 starts the drag: the shine stops and the previous
                // trajectory is dropped.
                if (currentCaptchaStatus == CaptchaStatus.INITIAL && touchRectStart > 0) {
                    currentCaptchaStatus = CaptchaStatus.DRAGGING
                    stopShineAnimate()
                    pointList.clear()
                }
                // Reaching the end confirms, on the same move when it is the first one.
                if (currentCaptchaStatus == CaptchaStatus.DRAGGING && touchRectStart == maxDragLength) {
                    // startRotateRefreshAnimate fires the server check from its start callback;
                    // clearing isStartDrag ignores any further moves.
                    currentCaptchaStatus = CaptchaStatus.CONFIRM
                    startRotateRefreshAnimate()
                    isStartDrag = false
                }
                // Stores the raw finger coordinates and wall-clock milliseconds rather than the
                // handle offset; the move that reaches the end is recorded too.
                pointList.add(
                    TimePointData(
                        event.x,
                        event.y,
                        System.currentTimeMillis()
                    )
                )
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                // As on release, a confirmed drag waiting on the server stays where it is.
                if (currentCaptchaStatus == CaptchaStatus.DRAGGING) {
                    startRevertStateAnimate(touchRectStart)
                }
            }
            MotionEvent.ACTION_UP -> {
                // Releasing before the end slides the handle back; after CONFIRM the status is no
                // longer DRAGGING, so nothing happens here.
                if (currentCaptchaStatus == CaptchaStatus.DRAGGING) {
                    startRevertStateAnimate(touchRectStart)
                }
            }
        }

        return super.onTouchEvent(event)
    }

    /**
     * onDown claims the gesture only in MANY_TIMES; onSingleTapUp restores from MANY_TIMES and
     * reports a tap as handled in every state.
     */
    private val simpleOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            return currentCaptchaStatus == CaptchaStatus.MANY_TIMES
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (currentCaptchaStatus == CaptchaStatus.MANY_TIMES) {
                captchaRestore()
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            super.onLongPress(e)
        }


    }
    /**
     * Declared after simpleOnGestureListener because property initializers run top to bottom; in
     * the reverse order the detector would receive an uninitialised listener.
     */
    private val gestureDetector = GestureDetector(context, simpleOnGestureListener)

    /**
     * 绘制验证码背景区域
     */
    private fun drawCaptchaBackground(canvas: Canvas) {
        // Only the non-dragging branch below uses backColor; DRAGGING paints two colours.
        val backColor = when (currentCaptchaStatus) {
            CaptchaStatus.INITIAL -> normalColor
            CaptchaStatus.COMPLETE, CaptchaStatus.DRAGGING, CaptchaStatus.CONFIRM -> correctColor
            CaptchaStatus.FAILING, CaptchaStatus.MANY_TIMES -> mistakeColor
        }

        // Splits the bar at the handle's centre: with the handle at 100 and 60 wide, 0..130 is
        // correctColor and 130..width is normalColor.
        if (currentCaptchaStatus == CaptchaStatus.DRAGGING) {
            val correctRect = RectF(
                0f,
                0f,
                touchRectStart + touchRectWidth / 2f,
                measuredHeight.toFloat()
            )
            canvas.drawRoundRect(correctRect, cornerRadius, cornerRadius, backRectPaint.apply {
                color = correctColor
            })
            val normalRect = RectF(
                touchRectStart + touchRectWidth / 2f,
                0f,
                width.toFloat(),
                measuredHeight.toFloat()
            )
            canvas.drawRoundRect(normalRect, cornerRadius, cornerRadius, backRectPaint.apply {
                color = normalColor
            })
        } else {
            val backRect = RectF(0f, 0f, width.toFloat(), measuredHeight.toFloat())
            canvas.drawRoundRect(backRect, cornerRadius, cornerRadius, backRectPaint.apply {
                color = backColor
            })
        }

        val captchaHintText = when (currentCaptchaStatus) {
            CaptchaStatus.INITIAL, CaptchaStatus.DRAGGING -> captchaStartHint
            CaptchaStatus.COMPLETE -> captchaCompleteHint
            CaptchaStatus.FAILING -> captchaFailingHint
            CaptchaStatus.MANY_TIMES -> captchaManyTimesHint
            CaptchaStatus.CONFIRM -> captchaConfirmHint
        }
        // 获取文字的边框矩形
        textHintPaint.getTextBounds(
            captchaHintText,
            0,
            captchaHintText.length,
            backTextRect
        )

        // x centres the text, then shifts it away from the handle or the icons; y = height/2 -
        // (bottom+top)/2 centres the text bounds on the view, since top is negative from the
        // baseline. For example, top -14, bottom 4 and height 100 give a baseline of 55.
        val captchaHintTextPoint = when (currentCaptchaStatus) {
            CaptchaStatus.INITIAL, CaptchaStatus.DRAGGING -> {
                PointF(
                    width / 2f - backTextRect.width() / 2f + touchRectWidth / 2f,
                    height / 2f - (backTextRect.bottom + backTextRect.top) / 2f
                )
            }
            CaptchaStatus.COMPLETE, CaptchaStatus.FAILING -> {
                PointF(
                    width / 2f - backTextRect.width() / 2f - touchRectWidth / 2f,
                    height / 2f - (backTextRect.bottom + backTextRect.top) / 2f
                )
            }
            CaptchaStatus.CONFIRM -> {
                PointF(
                    width / 2f - backTextRect.width() / 2f - (captchaBackIconWidth + 20) / 2 - touchRectWidth / 2f,
                    height / 2f - (backTextRect.bottom + backTextRect.top) / 2f
                )
            }
            CaptchaStatus.MANY_TIMES -> {
                PointF(
                    width / 2f - backTextRect.width() / 2f - (captchaBackIconWidth + 20) / 2,
                    height / 2f - (backTextRect.bottom + backTextRect.top) / 2f
                )
            }
        }


        // The gradient's local matrix is refreshed from shineMatrix on every INITIAL draw; this is
        // what makes the light band move.
        if (currentCaptchaStatus == CaptchaStatus.INITIAL) {
            canvas.drawText(
                captchaHintText,
                captchaHintTextPoint.x,
                captchaHintTextPoint.y,
                backShinePaint.apply {
                    shineLinearGradient.setLocalMatrix(shineMatrix)
                    shader = shineLinearGradient
                }
            )
        } else {
            canvas.drawText(
                captchaHintText,
                captchaHintTextPoint.x,
                captchaHintTextPoint.y,
                textHintPaint.apply {
                    // INITIAL never reaches this branch, so in practice DRAGGING is drawn black
                    // and every other status white.
                    color = when (currentCaptchaStatus) {
                        CaptchaStatus.INITIAL, CaptchaStatus.DRAGGING -> Color.BLACK
                        else -> Color.WHITE
                    }
                }
            )
        }

        // Redraws the same hint in white, clipped to the green part, so the text changes colour
        // exactly at the split; save and restore keep the clip from affecting later draws.
        if (currentCaptchaStatus == CaptchaStatus.DRAGGING) {
            canvas.save()
            canvas.clipRect(
                0,
                0,
                (touchRectStart + touchRectWidth / 2f).toInt(),
                height
            )
            canvas.drawText(
                captchaHintText,
                captchaHintTextPoint.x,
                captchaHintTextPoint.y,
                textHintPaint.apply {
                    color = Color.WHITE
                }
            )
            canvas.restore()
        }

        // The refresh icon uses the matrix from the rotate animator; the retry icon sits 20 px
        // after the hint text and is centred vertically.
        if (currentCaptchaStatus == CaptchaStatus.CONFIRM) {
            canvas.drawBitmap(refreshBitmap, refreshIconMatrix, textHintPaint)
        } else if (currentCaptchaStatus == CaptchaStatus.MANY_TIMES) {
            canvas.drawBitmap(
                retryBitmap,
                captchaHintTextPoint.x + (backTextRect.right - backTextRect.left) + 20,
                measuredHeight / 2f - captchaBackIconWidth / 2,
                textHintPaint
            )
        }
    }

    private fun drawTouchRect(canvas: Canvas) {
        // No handle is drawn in MANY_TIMES; the retry icon and the hint fill the bar.
        if (currentCaptchaStatus == CaptchaStatus.MANY_TIMES)
            return
        // 绘制滑动区域
        val touchRectF = RectF(
            touchRectStart + 1.5f,
            1.5f,
            touchRectStart + touchRectWidth - 1.5f,
            measuredHeight - 1.5f
        )
        canvas.drawRoundRect(
            touchRectF,
            cornerRadius,
            cornerRadius,
            touchRectBasePaint
        )
        // 绘制滑动区域边框
        canvas.drawRoundRect(touchRectF, cornerRadius, cornerRadius, touchRectBorderPaint.apply {
            color = when (currentCaptchaStatus) {
                CaptchaStatus.INITIAL -> normalTouchColor
                CaptchaStatus.COMPLETE, CaptchaStatus.DRAGGING, CaptchaStatus.CONFIRM -> correctColor
                CaptchaStatus.FAILING, CaptchaStatus.MANY_TIMES -> mistakeColor
            }
        })

        drawTouchRectIcon(canvas)

    }

    /**
     * 滑动区域 Icon
     */
    private fun drawTouchRectIcon(canvas: Canvas) {
        // Arrows are grey only in INITIAL and green while dragging or confirming; COMPLETE and
        // FAILING draw their bitmaps centred in the handle at its current offset.
        when (currentCaptchaStatus) {
            CaptchaStatus.INITIAL, CaptchaStatus.DRAGGING, CaptchaStatus.CONFIRM -> {
                touchRectArrowPaint.color =
                    if (currentCaptchaStatus == CaptchaStatus.INITIAL) normalTouchColor else correctColor
                drawArrows(canvas)
            }
            CaptchaStatus.COMPLETE -> {
                canvas.drawBitmap(
                    correctBitmap,
                    (touchRectWidth - touchRectIconWidth) / 2f + touchRectStart,
                    (height - touchRectIconWidth) / 2f,
                    touchRectIconBasePaint
                )
            }
            CaptchaStatus.FAILING -> {
                canvas.drawBitmap(
                    failedBitmap,
                    (touchRectWidth - touchRectIconWidth) / 2f + touchRectStart,
                    (height - touchRectIconWidth) / 2f,
                    touchRectIconBasePaint
                )
            }
            else -> {
            }
        }
    }

    /**
     * 绘制箭头
     */
    private fun drawArrows(canvas: Canvas) {
        // Three chevrons, each arrowWidth wide and twice that tall: leftPath sits at the handle
        // centre, middlePath one arrowsInterval to the left, and rightPath one to the right, all
        // moving with touchRectStart.
        val leftPath = Path()
        leftPath.moveTo(
            touchRectWidth / 2 - arrowWidth / 2 + touchRectStart,
            measuredHeight / 2 - arrowWidth
        )
        leftPath.lineTo(
            touchRectWidth / 2 + arrowWidth / 2 + touchRectStart,
            measuredHeight / 2f
        )
        leftPath.lineTo(
            touchRectWidth / 2 - arrowWidth / 2 + touchRectStart,
            measuredHeight / 2 + arrowWidth
        )
        canvas.drawPath(leftPath, touchRectArrowPaint)

        val middlePath = Path()
        middlePath.moveTo(
            touchRectWidth / 2 - arrowWidth / 2 - arrowsInterval + touchRectStart,
            measuredHeight / 2 - arrowWidth,
        )
        middlePath.lineTo(
            touchRectWidth / 2 + arrowWidth / 2 - arrowsInterval + touchRectStart,
            measuredHeight / 2f
        )
        middlePath.lineTo(
            touchRectWidth / 2 - arrowWidth / 2 - arrowsInterval + touchRectStart,
            measuredHeight / 2 + arrowWidth
        )
        canvas.drawPath(middlePath, touchRectArrowPaint)

        val rightPath = Path()
        rightPath.moveTo(
            touchRectWidth / 2 - arrowWidth / 2 + arrowsInterval + touchRectStart,
            measuredHeight / 2 - arrowWidth
        )
        rightPath.lineTo(
            touchRectWidth / 2 + arrowWidth / 2 + arrowsInterval + touchRectStart,
            measuredHeight / 2f
        )
        rightPath.lineTo(
            touchRectWidth / 2 - arrowWidth / 2 + arrowsInterval + touchRectStart,
            measuredHeight / 2 + arrowWidth
        )
        canvas.drawPath(rightPath, touchRectArrowPaint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Both of these animators repeat forever, so they are cancelled on detach to stop them
        // invalidating a view that is no longer shown.
        stopShineAnimate()
        stopRotateRefreshAnimate()
    }
}

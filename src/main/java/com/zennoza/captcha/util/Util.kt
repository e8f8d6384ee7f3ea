/*
 * Standalone helpers for the captcha code: drawing to bitmaps, number formatting, encryption,
 * response-code mapping, ids, thinning point lists and unit conversion. None of them keeps state,
 * so they can be called in any order. Only filterList reads the shared MAX_POINT_NUM cap.
 */
package com.zennoza.captcha.util

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import android.util.Size
import android.util.TypedValue

import androidx.core.content.ContextCompat

import com.zennoza.captcha.CheckResult
import com.zennoza.captcha.widget.TimePointData

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.UUID

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

const val MAX_POINT_NUM = 400

//Draws a (vector) drawable into a bitmap, optionally bounded to the given size
fun getBitmapFromVectorDrawable(context: Context, drawableId: Int, bagWH: Size? = null): Bitmap {
    // The !! throws if the id resolves to no drawable.
    val drawable = ContextCompat.getDrawable(context, drawableId)!!
    // The bitmap always takes the drawable's intrinsic size, so a given bagWH only moves the draw
    // bounds and any larger size is clipped.
    val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth,
        drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    if (bagWH == null) {
        drawable.setBounds(0, 0, canvas.width, canvas.height)
    } else {
        drawable.setBounds(0, 0, bagWH.width, bagWH.height)
    }
    drawable.draw(canvas)
    return bitmap
}

//Truncates a float to at most two decimal places (rounding mode FLOOR)
fun Float.getNoMoreThanTwoDigits(): Float {
    // A fixed '.' separator, so the text parses back as a float in any locale.
    val df = DecimalFormat("0.##", DecimalFormatSymbols(Locale.US))
    //The default pattern is HALF_EVEN, this pattern can be modified as needed
    df.roundingMode = RoundingMode.FLOOR
    // FLOOR rounds toward negative infinity, e.g. 1.239f becomes "1.23" and then 1.23f, while
    // -1.231f becomes -1.24f.
    return df.format(this).toFloat()
}

//Default PKCS7Padding alias PKCS5Padding
fun ByteArray.aesEncrypt(key: ByteArray, transformation: String = "AES/ECB/PKCS5Padding", iv: ByteArray = ByteArray(0)):String? {
    // Returns Base64 ciphertext, or null on empty input or any cipher failure.
    return symmetricEncrypt(this, key,"AES", transformation, iv, true)
}

fun symmetricEncrypt(data: ByteArray, key: ByteArray, algorithm: String, transformation: String, iv: ByteArray, isEncrypt: Boolean): String? {
    try {
        // Empty data or an empty key yields null, and exceptions are swallowed, so every failure
        // looks the same to callers.
        if (data.isNotEmpty() && key.isNotEmpty()) {
            val secretKey = SecretKeySpec(key, algorithm)
            val cipher = Cipher.getInstance(transformation)
            val opmode = if (isEncrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE
            // An empty iv initialises without parameters, as ECB needs; otherwise the bytes become
            // the IV.
            if (iv.isEmpty()) {
                cipher.init(opmode, secretKey)
            } else {
                val ivParams: IvParameterSpec = IvParameterSpec(iv)
                cipher.init(opmode, secretKey, ivParams)
            }
            val result = cipher.doFinal(data)
            // The output is Base64 in both modes and has no line breaks.
            return Base64.encodeToString(result, Base64.NO_WRAP)
        }
    } catch (e: Exception) {
    }
    return null
}

fun checkResponseCode2CheckResult(repCode: String): CheckResult {
    // Any code not listed maps to UNKNOWN_ERROR.
    return when (repCode) {
        "0000" -> CheckResult.SUCCESS
        "0011" -> CheckResult.PARAM_NULL_ERROR
        "6110" -> CheckResult.LOSE_CODE_ERROR
        "6111" -> CheckResult.CAPTCHA_ERROR
        "6112" -> CheckResult.CAPTCHA_CODE_ERROR
        "9999" -> CheckResult.SERVICE_ERROR
        else -> CheckResult.UNKNOWN_ERROR
    }
}

fun getClientUid(): String {
    // Gives 32 random hex characters.
    return UUID.randomUUID().toString().replace("-", "")
}

//Halves the list (keeps even indices) until it holds no more than MAX_POINT_NUM points
fun List<TimePointData>.filterList(): List<TimePointData> {
    // Exactly 400 points still gets halved, to 200. For 1000 points, 1000 becomes 500 and then
    // 250.
    if (size < MAX_POINT_NUM) return this
    val newList = mutableListOf<TimePointData>()
    forEachIndexed { index, timePointData ->
        if (index % 2 == 0) {
            newList.add(timePointData)
        }
    }
    // The list is halved again while it is still above the cap.
    return if (newList.size > MAX_POINT_NUM) {
        newList.filterList()
    } else {
        newList
    }
}


fun dp2px(value: Float):Float{
    // Uses system-wide metrics, not a Context's. For example, 10dp at density 2.75 gives 27.5px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().displayMetrics)
}

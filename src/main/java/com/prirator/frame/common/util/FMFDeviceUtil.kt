/*
 * Produces and persists device identifiers, and reads storage and memory state. getDeviceId checks
 * the stored DEVICE_ID first. Once the policy is agreed, it prefers the Android ID and falls back
 * to getNPid. getNPid caches an ID from getSplitNo in memory and in preferences under
 * ANALYTICS_NPID.
 */
package com.prirator.frame.common.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils

import com.prirator.frame.common.FMFCommonConfigHelper
import com.prirator.frame.common.manager.FMFSharedPreferenceManager

import java.util.UUID

/**
 * Description : Device Util.
 */
object FMFDeviceUtil {
	/**
	 * In-memory copy of the stored ANALYTICS_NPID value; it stays empty until getNPid first runs.
	 */
	private var npid = ""
	private const val INVALID_ANDROID_ID = "9774d56d682e549c"

	@JvmStatic
	fun getDeviceId(): String {
		var deviceId = FMFSharedPreferenceManager.getString("DEVICE_ID", "")
		if (TextUtils.isEmpty(deviceId)) {
			// Before policy agreement the NPid is returned but not saved as DEVICE_ID, so a later
			// call after agreement can still switch to the Android ID.
			if (!FMFCommonConfigHelper.isAgreePolicy) {
				deviceId = getNPid()
			} else {
				deviceId = getAndroidId()
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = getNPid()
				}
				FMFSharedPreferenceManager.putString("DEVICE_ID", deviceId)
			}
		}
		return deviceId
	}

	/**
	 * 获取唯一标识符 主要用于 统计渠道下载量,及替换设备id
	 */
	@JvmStatic
	fun getNPid(): String {
		if (TextUtils.isEmpty(npid)) {
			npid = FMFSharedPreferenceManager.getString("ANALYTICS_NPID", "")
			if (TextUtils.isEmpty(npid)) {
				npid = getSplitNo()
				FMFSharedPreferenceManager.putString("ANALYTICS_NPID", npid)
			}
		}
		return npid
	}

	@JvmStatic
	fun getAndroidId(): String {
		return try {
			val context = FMFCommonConfigHelper.getContext() ?: return ""
			Settings.Secure.getString(
				context.contentResolver,
				Settings.Secure.ANDROID_ID
			).let {
				// An empty Android ID, one equal to INVALID_ANDROID_ID, a missing context or any
				// exception all give an empty string.
				if (TextUtils.isEmpty(it) || INVALID_ANDROID_ID == it) {
					""
				} else {
					it
				}
			}
		} catch (exception: Exception) {
			""
		}
	}

	@JvmStatic
	fun getSplitNo(): String {
		return try {
			val buildHash =
				(Build.BOARD + Build.BOOTLOADER + Build.BRAND + Build.SUPPORTED_ABIS.joinToString("") +
						Build.DEVICE + Build.DISPLAY + Build.HARDWARE + Build.HOST + Build.ID +
						Build.MANUFACTURER + Build.MODEL + Build.PRODUCT + Build.TAGS + Build.TIME +
						Build.TYPE + Build.USER + Build.VERSION.INCREMENTAL +
						Build.VERSION.SDK_INT).hashCode().toLong()
			// The second half mixes in the current time, so separate calls give different UUIDs.
			// Each Int hash is widened to a Long for the UUID halves.
			val buildAndTimeHash =
				(Build.BOARD + Build.DEVICE + Build.DISPLAY + Build.HARDWARE + Build.HOST + Build.ID +
						Build.MODEL + Build.TIME + Build.USER + Build.VERSION.INCREMENTAL +
						System.currentTimeMillis()).hashCode().toLong()

			UUID(buildHash, buildAndTimeHash).toString()
		} catch (exception: Exception) {
			generateUUID()
		}
	}

	private fun generateUUID(): String {
		return UUID.randomUUID().toString()
	}

	private fun generateID(targetId: String): String {
		val targetHash = targetId.hashCode().toLong()
		val fixedLowBits = -487598811
		return UUID(targetHash, fixedLowBits.toLong()).toString()
	}

	/**
	 * 判断 是否有sd卡
	 */
	@JvmStatic
	fun isHaveSDCard(): Boolean {
		return (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED)
	}

	/**
	 * 获取系统总内存
	 */
	@JvmStatic
	fun getTotalMemory(): String {
		val memoryInfo = getMemoryInfo(FMFCommonConfigHelper.getContext())
		// totalMem is in bytes, so 4294967296 becomes "4194304" kilobytes. Without a context the
		// info is returned unfilled.
		return (memoryInfo.totalMem / 1024).toString()
	}

	/**
	 * 获取Mem-Info
	 *
	 * @param context
	 */
	@JvmStatic
	fun getMemoryInfo(context: Context?): ActivityManager.MemoryInfo {
		val am = context?.getSystemService(Context.ACTIVITY_SERVICE)
		val memoryInfo = ActivityManager.MemoryInfo()
		if (am is ActivityManager) {
			am.getMemoryInfo(memoryInfo)
		}
		return memoryInfo
	}
}

/*
 * Groups app-level helpers, several of which read the shared context from FMFCommonConfigHelper
 * and fall back to a default instead of failing: an empty process name, an empty Intent, version
 * "1.0.0" or "1". wrap returns a context whose configuration uses a given locale. isQuickClick
 * keeps per-call-site timestamps in this object to reject repeat clicks within 800 ms.
 */
package com.prirator.frame.common.util

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.LocaleList
import android.os.Process
import android.text.TextUtils

import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider

import com.prirator.frame.common.FMFCommonConfigHelper

import java.io.File
import java.util.HashMap
import java.util.Locale

object FMFCommonUtil {
	@JvmStatic
	fun wrap(context: Context, newLocale: Locale): Context {
		// From API 24 a new configuration context is returned. Below that, the given context's
		// resources are updated in place and the same context comes back.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			createConfigurationResources(context, newLocale)
		} else {
			applyLanguage(context, newLocale)
			context
		}
	}

	private fun applyLanguage(context: Context, newLocale: Locale) {
		val resources = context.resources
		val configuration = resources.configuration
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			configuration.setLocale(newLocale)
		} else {
			configuration.locale = newLocale
			resources.updateConfiguration(configuration, resources.displayMetrics)
		}
	}

	@RequiresApi(Build.VERSION_CODES.N)
	private fun createConfigurationResources(context: Context, newLocale: Locale): Context {
		val resources = context.resources
		val configuration = resources.configuration

		configuration.setLocale(newLocale)

		val localeList = LocaleList(newLocale)
		// This also sets the process-wide default locale list, not only this configuration.
		LocaleList.setDefault(localeList)
		configuration.setLocales(localeList)

		return context.createConfigurationContext(configuration)
	}

	@JvmStatic
	fun getProcessName(): String {
		val pid = Process.myPid()
		var processName = ""
		val manager = FMFCommonConfigHelper.getContext()?.getSystemService(Context.ACTIVITY_SERVICE)
		if (manager is ActivityManager) {
			val processes = manager.runningAppProcesses
			if (processes != null) {
				// Scans running processes for this pid. No context, no ActivityManager, a null
				// list or no match all yield an empty string.
				for (process in processes) {
					if (process.pid == pid) {
						processName = process.processName
						break
					}
				}
			}
		}
		return processName
	}

	@JvmStatic
	fun startInstallApk(filePath: String?) {
		FMFCommonConfigHelper.getContext()?.apply {
			startActivity(getInstallApkIntent(filePath))
		}
	}

	@JvmStatic
	fun getInstallApkIntent(filePath: String?): Intent {
		// Any missing input, including a file that does not exist, yields an empty Intent rather
		// than null.
		if (TextUtils.isEmpty(filePath)
			|| FMFCommonConfigHelper.getContext() == null
			|| TextUtils.isEmpty(FMFCommonConfigHelper.getFileProviderAuthName())
		) {
			return Intent()
		}
		val file = File(filePath!!)
		if (!file.exists()) {
			return Intent()
		}
		val intent = Intent(Intent.ACTION_VIEW)
		intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
		val uri: Uri
		// A FileProvider content URI needs the read grant so the receiving app can open it;
		// otherwise a plain file URI is used.
		if (FMFCommonConfigHelper.isNeedFileProvider()) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
			uri = FileProvider.getUriForFile(
				FMFCommonConfigHelper.getContext()!!,
				FMFCommonConfigHelper.getFileProviderAuthName()!!,
				file
			)
		} else {
			uri = Uri.fromFile(file)
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive")
		return intent
	}

	@JvmStatic
	fun getAppVersionName(): String {
		var versionName: String? = null
		val context = FMFCommonConfigHelper.getContext()
		if (context != null) {
			try {
				val packageManager = context.packageManager
				val packageInfo = packageManager.getPackageInfo(
					context.packageName, 0
				)
				// An empty versionName, an exception or a missing context all give "1.0.0".
				versionName = if (!TextUtils.isEmpty(packageInfo.versionName)) {
					packageInfo.versionName
				} else {
					"1.0.0"
				}

			} catch (e: Exception) {
				versionName = "1.0.0"
				FMFLogUtil.e("VersionInfo", "Exception", e)
			}
		}
		return versionName ?: "1.0.0"
	}

	@JvmStatic
	fun getAppVersionCode(): String {
		var code: String? = null
		val context = FMFCommonConfigHelper.getContext()
		if (context != null) {
			try {
				val packageManager = context.packageManager
				val packageInfo = packageManager.getPackageInfo(
					context.packageName, 0
				)
				// API 28 and up reads longVersionCode, and older releases use the int versionCode.
				// A failure or a missing context gives "1".
				code = if (Build.VERSION.SDK_INT >= 28) {
					packageInfo.longVersionCode.toString()
				} else {
					packageInfo.versionCode.toString()
				}

			} catch (e: Exception) {
				code = "1"
				FMFLogUtil.e("VersionInfo", "Exception", e)
			}

		}
		return code ?: "1"
	}

	@JvmStatic
	fun getMetaDataBundle(context: Context?): Bundle? {
		var bundle: Bundle? = null
		// Returns null when the context is null, the package is not found, or the app has no
		// metadata.
		if (null != context) {
			try {
				val appInfo =
					context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
				bundle = appInfo.metaData
			} catch (e: PackageManager.NameNotFoundException) {
				e.printStackTrace()
			}

		}
		return bundle
	}

	/**
	 * Maps a caller key (file name plus line number) to its last click time. The map is cleared
	 * once it passes 100 entries, so its size stays bounded.
	 */
	private val clickRecords: HashMap<String, Long> = HashMap()
	/**
	 * A single shared timestamp, used only when the caller cannot be read from the stack.
	 */
	private var lastClickTime: Long = 0

	@JvmName("isQuickClick")
	@JvmStatic
	fun isQuickClick(): Boolean {
		if (clickRecords.size > 100) {
			clickRecords.clear()
		}
		//获取触发点击的方法的堆栈信息，这里不能提出来，否则定位的一直是这个方法本身的位置，而不是被点击方法的位置
		try {
			val stackTraceElement = Throwable().stackTrace[1]
			val clickMethodInfo = stackTraceElement.fileName + stackTraceElement.lineNumber
			val lastTime = clickRecords[clickMethodInfo] ?: 0L
			val curTime = System.currentTimeMillis()
			clickRecords[clickMethodInfo] = curTime
			// A click is quick when 1 to 799 ms have passed since the same site's last call. A
			// first call compares with 0 and returns false, and the time is stored even when the
			// click is quick.
			return 1 <= (curTime - lastTime) && (curTime - lastTime) < 800
		} catch (e: Exception) {
			val currentTime = System.currentTimeMillis()
			val diffTime = currentTime - lastClickTime
			lastClickTime = currentTime
			return 1 <= diffTime && diffTime < 800
		}

	}

	/**
	 * 复制文字到剪切板
	 *
	 * @param context 上下文对象
	 * @param content 复制内容
	 * @return 复制结果
	 */
	@JvmStatic
	fun copyToClipboard(context: Context?, content: String?): Boolean {
		// Returns false without touching the clipboard when context or content is null.
		if (context != null && content != null) {
			val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
			val clipData = ClipData.newPlainText("Label", content)
			clipboard.setPrimaryClip(clipData)
			return true

		}
		return false
	}
}

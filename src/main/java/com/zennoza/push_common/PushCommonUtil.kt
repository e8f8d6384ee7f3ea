/*
 * Static helpers for the push library: a persistent device id, app identity lookups and
 * notification channel importance. getDeviceId reads the id from a private SharedPreferences file.
 * When the id is absent, it builds one from Build fields and stores it, so later calls return the
 * same value until app data is cleared. The other helpers query PackageManager or
 * NotificationManager directly and keep no state.
 */
package com.zennoza.push_common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build

import java.util.UUID

object PushCommonUtil {

    fun getDeviceId(context: Context): String {
        // The empty default makes a missing key and a stored empty string take the same path.
        var deviceId: String? = getPushSharedPreferences(context).getString(PushCommonConfig.SP_KEY_DEVICE_ID, "")
        if (deviceId.isNullOrEmpty()) {
            //缓存没有，重新生成缓存
            deviceId = getSplitNo()
            getPushSharedPreferences(context).edit().putString(PushCommonConfig.SP_KEY_DEVICE_ID, deviceId).apply()
        }

        return deviceId
    }

    private fun getPushSharedPreferences(context:Context): SharedPreferences {
        return context.getSharedPreferences(PushCommonConfig.SP_NAME, Context.MODE_PRIVATE)
    }
    private fun getSplitNo(): String {
        val deviceId: String
        try {
            // Only fixed build properties feed this string, so its hash is the same on every call
            // on a given build.
            val longIdSource = Build.BOARD + Build.BOOTLOADER + Build.BRAND + Build.SUPPORTED_ABIS.joinToString("") +
                    Build.DEVICE + Build.DISPLAY + Build.HARDWARE +
                    Build.HOST + Build.ID + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT +
                    Build.TAGS + Build.TIME + Build.TYPE +
                    Build.USER + Build.VERSION.INCREMENTAL + Build.VERSION.SDK_INT

            // Adds the current time, so two generations on one device differ. Each 32-bit hash is
            // sign-extended to Long, so a hash of -1 gives a UUID starting ffffffff-ffff-ffff.
            val shortIdSource = (Build.BOARD + Build.DEVICE + Build.DISPLAY +
                    Build.HARDWARE + Build.HOST +
                    Build.ID + Build.MODEL + Build.TIME +
                    Build.USER + Build.VERSION.INCREMENTAL + System.currentTimeMillis())
            //128bit
            deviceId = UUID(longIdSource.hashCode().toLong(), shortIdSource.hashCode().toLong()).toString()

        } catch (e: Exception) {
            // Any failure reading Build fields falls back to a random UUID, which getDeviceId
            // still stores.
            return generateUUID()
        }
        return deviceId
    }

    private fun generateUUID(): String {
        return UUID.randomUUID().toString()
    }

    fun getAppId(context: Context): String {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Returns an empty string when the manifest has no value for this key.
        return appInfo.metaData.getString(PushCommonConfig.APP_ID_KEY) ?: ""
    }

    fun getPackageName(context: Context): String {
        return context.packageName
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppName(context: Context): String {
        val packageManager: PackageManager = context.packageManager
        val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(context.packageName, 0)

        return packageManager.getApplicationLabel(applicationInfo).toString()
    }

    /**
     * 获取通知重要等级
     */
    fun getNotificationChannelImportance(context: Context, channelId: String): Int {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Below API 26 there are no channels, so IMPORTANCE_DEFAULT is returned for any channelId.
        var importance = NotificationManager.IMPORTANCE_DEFAULT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel: NotificationChannel = manager.getNotificationChannel(channelId)
            importance = channel.importance
        }
        return importance
    }

}

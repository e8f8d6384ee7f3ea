/*
 * Checks whether background uploading should go ahead, through two independent checks: whether the
 * active network is WiFi, and whether CPU load is low. Each result is logged.
 */
package com.ixnodor.agent.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnodor.agent.app.log.CLog;

/**
 * 上传工具类
 */
public class UploadUtil {

    /**
     * 判断是否是wifi
     *
     * @param context 上下文
     * @return
     */
    public static boolean isWifiNet(Context context) {
        // Starts as true, so an exception, such as a null context or a missing service, reports
        // WiFi. No active network reports false.
        boolean result = true;
        try {
            ConnectivityManager _connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = _connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                CLog.i("The current network state is WIFI.");
            } else {
                result = false;
                CLog.i("The current network state is not WIFI.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * 判断当前是否是空闲时间
     * @return
     */
    public static boolean isFreeTime(){
        boolean result = false;
        try{
            // A value at or below 50 counts as idle.
            if(CpuMemMonitor.getCpuUsedPercent() <= 50){
                result = true;
                CLog.i("Current application is idle.");
            }
            else{
                CLog.i("Current application is not idle.");
            }
        }
        catch(Exception e){
            // A failed CPU reading is treated as idle, so it does not block the caller.
            result = true;
        }
        return result;
    }

}

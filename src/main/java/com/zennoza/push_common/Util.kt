/*
 * Resolves a class by name. It first tries the context's class loader on Android 10 and above,
 * then Class.forName, and returns null if both fail.
 */
package com.zennoza.push_common

import android.content.Context
import android.os.Build

fun getBroadcastReceiverByName(context: Context, className:String): Class<*>? {
    // An empty name throws instead of returning null.
    if(className.isEmpty()){
        throw ClassNotFoundException("className is empty")
    }
    var clazz:Class<*>? = null
    try {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            clazz = context.classLoader.loadClass(className)
            if(clazz!=null){
                return clazz
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    try {
        clazz = Class.forName(className)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return clazz
}

/*
 * Keeps a process-wide stack of live activities. It can return the top one, search it by class, or
 * finish them all. Callers must add and remove activities themselves, typically from lifecycle
 * callbacks, for the stack to stay accurate.
 */
package com.prirator.frame.common.manager

import android.app.Activity
import java.util.Stack

object FMFAppManager {

    /**
     * 活动堆栈
     */
    val activityStack = Stack<Activity?>()

    /**
     * 将activity添加到堆栈
     */
    fun addActivity(activity: Activity?) {
        // The contains check stops the same activity from being pushed twice.
        if (!activityStack.contains(activity)) {
            activityStack.add(activity)
        }
    }

    /**
     * 移除指定activity
     */
    fun removeActivity(activity: Activity?) {
        activityStack.remove(activity)
    }

    /**
     * 获取顶层的activity
     */
    fun currentActivity(): Activity? {
        return try {
            // lastElement() throws on an empty stack, so that case is turned into null.
            activityStack.lastElement()
        } catch (e: NoSuchElementException) {
            null
        }
    }

    /**
     * 从栈顶开始查找指定类型的activity
     */
    fun findLastTargetActivity(activityClass: Class<*>?): Activity? {
        // Walks from the top down, so the most recently added match wins. Classes are compared by
        // name, so a subclass does not match its parent.
        val iterator = activityStack.listIterator(activityStack.size)
        while (iterator.hasPrevious()) {
            val activity = iterator.previous()
            if (activity?.javaClass?.name == activityClass?.name) {
                return activity
            }
        }
        return null
    }

    /**
     * 结束所有activity
     */
    fun finishAllActivity() {
        for (act in activityStack) {
            act?.finish()
        }
        // Clears only after calling finish on every entry, so the stack does not keep references
        // to finished activities.
        activityStack.clear()
    }

    /**
     * 退出程序
     */
    fun exit() {
        finishAllActivity()
        android.os.Process.killProcess(android.os.Process.myPid())
    }
}

/*
 * Each parser names its message source and extracts message text, possibly null, from an Intent.
 */
package com.zennoza.third_core.push.parse.base

import android.content.Intent

/**
 * 消息解析接口,实现此接口解析消息
 */
interface IMessageParse {
    fun getMessageSource(): String

    fun parseMessageFromIntent(intent: Intent): String?
}

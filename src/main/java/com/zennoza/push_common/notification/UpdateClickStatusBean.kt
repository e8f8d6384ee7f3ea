/*
 * Request body for the click-status call. terminalType is fixed at 1 and, being outside the
 * constructor, is left out of data-class equals, copy and toString.
 */
package com.zennoza.push_common.notification

data class UpdateClickStatusBean(
    val appId: String,
    val packageName: String,
    val version: String,
    val deviceToken: String,
    val status: Int,
    val msgId: String, //消息的id
) {
    val terminalType: Int = 1
}

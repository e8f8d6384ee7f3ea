/*
 * Holds one sampled point: x and y coordinates plus a timestamp.
 */
package com.zennoza.captcha.widget

data class TimePointData(val x: Float, val y: Float, val time: Long)
